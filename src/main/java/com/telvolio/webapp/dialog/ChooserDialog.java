/*
 * Builds in code a dialog pinned to the screen bottom, with three choice rows and a cancel row
 * separated by 1px lines, and reports the picked choice to an UploadListener. Each row carries its
 * type number as its view tag, and onClick reads that tag back to choose between cancelling and
 * dismissing with a callback. Cancelling by the cancel row, the back key or a touch outside goes
 * through the OnCancelListener given to the constructor.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvolio.webapp.utils.AppUtils;

/**
 * 网页上传文件时选择图片、视频或拍照
 */
public class ChooserDialog extends Dialog implements View.OnClickListener {

    /**
     * 选择结果: 0 图片, 1 视频, 其它 拍照
     */
    public interface UploadListener {
        void onUploadClick(int type);
    }

    private UploadListener mUploadListener;

    public ChooserDialog(Context context, UploadListener uploadListener, OnCancelListener cancelListener) {
        super(context);
        mUploadListener = uploadListener;
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setOnCancelListener(cancelListener);
        setCanceledOnTouchOutside(true);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(createItem(context, "图片", 0));
        layout.addView(createLine(context));
        layout.addView(createItem(context, "视频", 1));
        layout.addView(createLine(context));
        layout.addView(createItem(context, "拍照", 2));
        layout.addView(createLine(context));
        // The cancel row uses -1, and any negative tag means cancel and is drawn gray.
        layout.addView(createItem(context, "取消", -1));
        setContentView(layout);

        Window window = getWindow();
        if (window != null) {
            // A transparent background, bottom gravity and full width make the white list sit
            // flush along the bottom edge.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView createItem(Context context, String text, int type) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setTag(type);
        item.setTextSize(16);
        item.setTextColor(type < 0 ? Color.GRAY : Color.BLACK);
        item.setGravity(Gravity.CENTER);
        // Each row is 50dp tall, converted to pixels by AppUtils.dpToPx.
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 50)));
        item.setOnClickListener(this);
        return item;
    }

    private View createLine(Context context) {
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    @Override
    public void onClick(View v) {
        // Every view with this listener comes from createItem, which stores an Integer tag.
        int type = (Integer) v.getTag();
        if (type < 0) {
            // 取消选择, 网页收到空结果
            cancel();
            return;
        }
        // Unlike cancel, dismiss does not fire the cancel listener, so a choice is reported only
        // through onUploadClick.
        dismiss();
        if (mUploadListener != null) {
            mUploadListener.onUploadClick(type);
        }
    }
}
