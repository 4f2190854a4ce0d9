/*
 * Binds LayoutItem entries to centred text rows for a side menu. It applies a shared text colour
 * and divider colour, and forwards a tap on a row to the hosting screen's
 * JsStateListener.menuItemClick.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.views.JsStateListener;

import java.util.List;

public class LeftMenuAdapter extends RecyclerView.Adapter<LeftMenuAdapter.LeftMenuViewHolder> {

    private List<LayoutItem> items;
    private Context context;
    private JsStateListener listener;
    /**
     * Colour strings in a format Color.parseColor accepts; an empty or null value keeps the
     * layout's own colour.
     */
    private String dividerColor, textColor;

    public LeftMenuAdapter(Context context, List<LayoutItem> items, String textColor, String dividerColor) {
        this.context = context;
        this.items = items;
        // The context must implement JsStateListener, or this cast throws ClassCastException.
        this.listener = (JsStateListener) context;
        this.textColor = textColor;
        this.dividerColor = dividerColor;
    }

    static class LeftMenuViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        View divider;

        public LeftMenuViewHolder(View itemView) {
            super(itemView);
            // The text view is looked up by the support library's android.support.v4.R.id.text id,
            // so left_item must use that id.
            textView = itemView.findViewById(android.support.v4.R.id.text);
            divider = itemView.findViewById(R.id.ivDivider);
        }
    }


    @Override
    public LeftMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.left_item, parent, false);
        return new LeftMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LeftMenuViewHolder holder, final int position) {
        final LayoutItem item = items.get(position);
        // A per-item text size is applied only when one is given, and it must parse as a float.
        // Otherwise the holder keeps whatever size it already has.
        if (!TextUtils.isEmpty(item.getTextSize())) {
            float textSize = Float.parseFloat(item.getTextSize());
            holder.textView.setTextSize(textSize);
        }
        if (!TextUtils.isEmpty(textColor)) {
            holder.textView.setTextColor(Color.parseColor(textColor));
        }
        holder.textView.setGravity(Gravity.CENTER);
        holder.textView.setText(item.getTitle());
        // The item is captured as final at bind time, so a tap reports the item this row shows.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.menuItemClick(item);
                }
            }
        });
        if (!TextUtils.isEmpty(dividerColor)) {
            holder.divider.setBackgroundColor(Color.parseColor(dividerColor));
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty menu.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

}
