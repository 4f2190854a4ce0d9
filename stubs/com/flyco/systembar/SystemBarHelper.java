// Stand-in for com.flyco.systembar.SystemBarHelper (FlycoSystemBar); not the library's code.
// Only the members the app calls; the work goes through the window's flags and status bar colour.
package com.flyco.systembar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class SystemBarHelper {

    private static final float DEFAULT_ALPHA = 0.2f;

    /**
     * 沉浸式状态栏: 内容延伸到状态栏下, 状态栏为半透明黑色(alpha 为 0 时全透明)
     */
    public static void immersiveStatusBar(Activity activity, float alpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // There is no Android version check here, and Window.setStatusBarColor exists only from
        // API 21, whereas the library branches by version.
        window.setStatusBarColor(Color.argb(Math.round(alpha * 255), 0, 0, 0));
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void immersiveStatusBar(Activity activity) {
        immersiveStatusBar(activity, DEFAULT_ALPHA);
    }

    /**
     * 设置状态栏颜色
     */
    public static void tintStatusBar(Activity activity, int statusBarColor) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
    }

    /**
     * 状态栏高度, 取系统的 status_bar_height, 没有时为 0
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 给 view 的高度和上边距各加上状态栏高度
     */
    public static void setHeightAndPadding(Context context, View view) {
        int statusBarHeight = getStatusBarHeight(context);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += statusBarHeight;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
