/*
 * A two-button confirm dialog built in code on the rounded white card from createCard, with an
 * optional bold title, a centered message, and cancel and OK buttons that share the width equally.
 * Both constructors run init to build the views and store the click listeners. The first fills the
 * message and button texts at once and hides the title; the second sets only the title and leaves
 * the rest to setup or showMessage, each of which fills the views and then shows the dialog. show
 * is overridden so every display resizes the window to 80% of the screen width.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvolio.webapp.utils.AppUtils;

/**
 * 确认对话框: 标题、内容、取消和确定按钮
 */
public class ConfirmDialog extends Dialog {

    private TextView mTitleView;
    private TextView mMessageView;
    private Button mCancelButton;
    private Button mOkButton;
    private View.OnClickListener mCancelListener;
    private View.OnClickListener mOkListener;

    public ConfirmDialog(Context context, String msg, String cancelText, String okText,
                         View.OnClickListener cancel, View.OnClickListener ok) {
        super(context);
        // init creates every view, so it must run before any of the fields below are touched.
        init(context, cancel, ok);
        mTitleView.setVisibility(View.GONE);
        mMessageView.setText(msg);
        mCancelButton.setText(cancelText);
        mOkButton.setText(okText);
    }

    /**
     * 之后由 setup 或 showMessage 设置内容并显示
     */
    public ConfirmDialog(Context context, String title, View.OnClickListener cancel, View.OnClickListener ok) {
        super(context);
        init(context, cancel, ok);
        mTitleView.setText(title);
    }

    private void init(Context context, View.OnClickListener cancel, View.OnClickListener ok) {
        mCancelListener = cancel;
        mOkListener = ok;
        // This runs before setContentView later in this method, as the window requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = createCard(context);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(18);
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setGravity(Gravity.CENTER);
        layout.addView(mTitleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mMessageView = new TextView(context);
        mMessageView.setTextSize(16);
        mMessageView.setTextColor(Color.DKGRAY);
        mMessageView.setGravity(Gravity.CENTER);
        mMessageView.setPadding(0, AppUtils.dpToPx(context, 12), 0, AppUtils.dpToPx(context, 16));
        layout.addView(mMessageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mCancelButton = new Button(context);
        mCancelButton.setText("取消");
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A given listener replaces the default behaviour entirely, so the dialog stays
                // open unless that listener dismisses it. With no listener the button just closes
                // the dialog.
                if (mCancelListener != null) {
                    mCancelListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        mOkButton = new Button(context);
        mOkButton.setText("确定");
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOkListener != null) {
                    mOkListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        // A width of 0 with weight 1 on both buttons splits the row evenly between them.
        buttons.addView(mCancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mOkButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            // The transparent window background lets the card's rounded corners show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * 带标题和两个按钮, 设置后显示
     */
    public void setup(String title, String cancelText, String okText, String message) {
        mTitleView.setText(title);
        // Visibility is reset on every call because the other setup variants and showMessage may
        // have hidden the title or the cancel button on this same dialog.
        mTitleView.setVisibility(View.VISIBLE);
        mMessageView.setText(message);
        mCancelButton.setText(cancelText);
        mCancelButton.setVisibility(View.VISIBLE);
        mOkButton.setText(okText);
        show();
    }

    /**
     * 只有确定按钮 (强制更新), 设置后显示
     */
    public void setup(String message) {
        // With the cancel button hidden, OK is the only button left. The back key can still
        // cancel, since setCancelable is not changed here.
        mTitleView.setVisibility(View.GONE);
        mMessageView.setText(message);
        mCancelButton.setVisibility(View.GONE);
        mOkButton.setText("确定");
        show();
    }

    /**
     * 无标题, 内容和两个按钮, 设置后显示
     */
    public void showMessage(String message, String cancelText, String okText) {
        mTitleView.setVisibility(View.GONE);
        mMessageView.setText(message);
        mCancelButton.setText(cancelText);
        mCancelButton.setVisibility(View.VISIBLE);
        mOkButton.setText(okText);
        show();
    }

    @Override
    public void show() {
        // resetLayout runs after the dialog is on screen, on every show.
        super.show();
        resetLayout();
    }

    /**
     * 按屏幕宽度重新设置对话框宽度 (屏幕旋转后)
     */
    public void resetLayout() {
        Window window = getWindow();
        if (window != null) {
            int width = getContext().getResources().getDisplayMetrics().widthPixels;
            // Example: a screen 1080px wide gives (int)(1080 * 0.8f) = 864px, and the height
            // follows the content.
            window.setLayout((int) (width * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 对话框的白色圆角面板 (MessageDialog 也用)
     */
    static LinearLayout createCard(Context context) {
        // The card has 20dp padding on the sides, 16dp on top, 10dp at the bottom and an 8dp
        // corner radius, all converted through dpToPx.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(AppUtils.dpToPx(context, 8));
        layout.setBackground(background);
        layout.setPadding(AppUtils.dpToPx(context, 20), AppUtils.dpToPx(context, 16), AppUtils.dpToPx(context, 20), AppUtils.dpToPx(context, 10));
        return layout;
    }
}
