/*
 * Generic single-layout BaseAdapter: getView gets a recycled or new ItemViewHolder for layoutRes
 * and hands it with the row's item to bindView, which by default calls convert. Subclasses fill a
 * row by overriding either one.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局的通用列表适配器;子类重写convert或bindView填充一行
 */
public class ItemAdapter<T> extends BaseAdapter {

    protected Context context;
    protected int layoutRes;
    /**
     * Never null: both the constructor and setItems substitute an empty list for null.
     */
    protected List<T> items = new ArrayList<>();

    public ItemAdapter(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public ItemAdapter(Context context, int layoutRes, List<T> data) {
        this(context, layoutRes);
        if (data != null) {
            // The caller's list is kept by reference, so later changes to it show after
            // notifyDataSetChanged.
            items = data;
        }
    }

    public void setItems(List<T> items) {
        this.items = items != null ? items : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = ItemViewHolder.get(context, convertView, parent, layoutRes);
        bindView(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * Default routes to convert; overriding bindView bypasses convert.
     */
    protected void bindView(ItemViewHolder holder, T item) {
        convert(holder, item);
    }

    protected void convert(ItemViewHolder holder, T item) {
    }
}
