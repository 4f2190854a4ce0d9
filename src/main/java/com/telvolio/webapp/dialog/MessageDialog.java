/*
 * A single-button notice dialog on ConfirmDialog's shared card, with title, message, site and
 * signature lines stacked in that order. The constructor builds all the views and sets only the
 * message. setup later replaces every text, hides any line whose text is empty, shows the dialog
 * and sizes it to 80% of the screen width.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvolio.webapp.utils.AppUtils;

/**
 * 通知对话框: 标题、内容、网址、落款和一个按钮
 */
public class MessageDialog extends Dialog {

    private TextView mTitleView;
    private TextView mMessageView;
    private TextView mSiteView;
    private TextView mSignView;
    private Button mButton;

    public MessageDialog(Context context, String msg, final View.OnClickListener ok) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = ConfirmDialog.createCard(context);

        // addText adds each view to the card as it is created, so the call order here is the
        // top-to-bottom order on screen.
        mTitleView = addText(context, layout, 18, Color.BLACK, Gravity.CENTER);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mMessageView = addText(context, layout, 16, Color.DKGRAY, Gravity.START);
        mMessageView.setPadding(0, AppUtils.dpToPx(context, 12), 0, AppUtils.dpToPx(context, 8));
        mMessageView.setText(msg);
        mSiteView = addText(context, layout, 14, Color.BLUE, Gravity.START);
        // Gravity END right-aligns the signature line.
        mSignView = addText(context, layout, 14, Color.GRAY, Gravity.END);

        mButton = new Button(context);
        mButton.setText("确定");
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If ok is given, the dialog stays open unless ok closes it.
                if (ok != null) {
                    ok.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        layout.addView(mButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private TextView addText(Context context, LinearLayout layout, int size, int color, int gravity) {
        TextView text = new TextView(context);
        text.setTextSize(size);
        text.setTextColor(color);
        text.setGravity(gravity);
        layout.addView(text, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return text;
    }

    /**
     * 设置内容并显示
     */
    public void setup(String title, String msg, String site, String sign, String buttonText) {
        setText(mTitleView, title);
        setText(mMessageView, msg);
        setText(mSiteView, site);
        setText(mSignView, sign);
        // The button text is set directly, so an empty buttonText gives a blank button rather than
        // hiding it.
        mButton.setText(buttonText);
        show();
        // The width uses the same 80%-of-screen rule as ConfirmDialog.resetLayout, but only setup
        // applies it; a plain show() call leaves the window size as it is.
        Window window = getWindow();
        if (window != null) {
            int width = getContext().getResources().getDisplayMetrics().widthPixels;
            window.setLayout((int) (width * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    // 空内容不占位置
    private static void setText(TextView view, String text) {
        view.setText(text);
        // TextUtils.isEmpty treats null and an empty string alike, so both hide the line.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
