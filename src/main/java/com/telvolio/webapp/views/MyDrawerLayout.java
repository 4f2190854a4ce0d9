/*
 * A DrawerLayout that adds nothing but its two constructors, so it behaves exactly like
 * DrawerLayout wherever it is used.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * 主界面的侧滑菜单容器
 */
public class MyDrawerLayout extends DrawerLayout {

    public MyDrawerLayout(Context context) {
        super(context);
    }

    public MyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
