/*
 * A ViewPager that calls its LastPageListener each time a touch ends while the last page is
 * current, after normal paging has handled that touch.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 引导页:在最后一页上点击(抬起)时通知监听者
 */
public class GuideViewPager extends ViewPager {

    private LastPageListener lastPageListener;

    public GuideViewPager(Context context) {
        super(context);
    }

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLastPagerListener(LastPageListener listener) {
        this.lastPageListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // This is checked after super, so it sees the page paging left current; with 4 pages it
        // fires when the current item is 3, and with no adapter or no listener it never fires.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && lastPageListener != null
                && getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1) {
            lastPageListener.onTouchLast();
        }
        // The down is taken so the up of the same touch reaches this pager.
        return handled || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    public interface LastPageListener {
        void onTouchLast();
    }
}
