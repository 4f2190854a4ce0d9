/*
 * Caches a list row's child views: get() inflates a new row when there is no recycled view,
 * otherwise reads the holder back from the view's tag. getView looks each id up once and then
 * serves it from a SparseArray; setText chains on that.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 列表行的控件缓存
 */
public class ItemViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private ItemViewHolder(View convertView) {
        this.convertView = convertView;
        // Tagging the row with its holder is what lets get() recover it on reuse.
        convertView.setTag(this);
    }

    /**
     * 复用convertView中的holder,没有则按layoutId新建一行
     */
    public static ItemViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ItemViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        }
        // A recycled convertView must have been created here, otherwise its tag is not an
        // ItemViewHolder.
        return (ItemViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // An id not found stores null, so that id is searched again on each call.
            views.put(viewId, view);
        }
        return view;
    }

    public ItemViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }
}
