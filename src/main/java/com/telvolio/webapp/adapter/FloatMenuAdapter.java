/*
 * Binds FloatMenuItem entries to icon-and-label cells in a RecyclerView. A tap on an icon is
 * forwarded, with the tapped item, to the hosting screen's JsStateListener.menuItemClick.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.modes.FloatMenuItem;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.views.JsStateListener;

import java.util.List;

public class FloatMenuAdapter extends RecyclerView.Adapter<FloatMenuAdapter.FloatMenuViewHolder> {

    /**
     * May be null, in which case the adapter shows no items.
     */
    private List<FloatMenuItem> menuItems;
    private Context context;
    private JsStateListener listener;

    public FloatMenuAdapter(Context context, List<FloatMenuItem> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
        // The context must implement JsStateListener; otherwise this cast throws
        // ClassCastException when the adapter is created.
        this.listener = (JsStateListener) context;
    }

    static class FloatMenuViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;

        public FloatMenuViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            textView = itemView.findViewById(R.id.textView);
        }
    }


    @Override
    public FloatMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.float_menu_item, parent, false);
        return new FloatMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FloatMenuViewHolder holder, final int position) {
        // Looks the icon up by the name from getBtnImage. A result of -1 means no such drawable,
        // and the default float_menu icon is used instead.
        int iconResId = ResourceUtils.getImageResId(context, menuItems.get(position).getBtnImage());
        if (iconResId != -1) {
            holder.imageView.setImageResource(iconResId);
        } else {
            holder.imageView.setImageResource(R.drawable.float_menu);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.menuItemClick(menuItems.get(position));
                }
            }
        });
        if (!TextUtils.isEmpty(menuItems.get(position).getBtnText())) {
            holder.textView.setText(menuItems.get(position).getBtnText());
        } else {
            // Clears text left over from an earlier item when this holder is reused.
            holder.textView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        if (menuItems == null) {
            return 0;
        }
        return menuItems.size();
    }

}
