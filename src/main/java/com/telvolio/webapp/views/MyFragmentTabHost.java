/*
 * A FragmentTabHost that adds nothing but its two constructors, so it behaves exactly like
 * FragmentTabHost wherever it is used.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * 主界面底部Tab
 */
public class MyFragmentTabHost extends FragmentTabHost {

    public MyFragmentTabHost(Context context) {
        super(context);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
