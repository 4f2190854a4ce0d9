// Stand-in for com.scwang.smartrefresh.layout.header.ClassicsHeader (SmartRefreshLayout 1.x); not the library's code.
// A plain text header; SmartRefreshLayout sets its text as the pull goes on.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Text only, unlike the library's header with arrow and time.
 */
public class ClassicsHeader extends TextView {

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics()));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(0xFF666666);
        setText("下拉可以刷新");
    }

    /**
     * 头部背景色
     */
    public ClassicsHeader setPrimaryColor(int primaryColor) {
        setBackgroundColor(primaryColor);
        return this;
    }
}
