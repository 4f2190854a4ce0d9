// Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout (SmartRefreshLayout 1.x); not the library's code.
// A FrameLayout holding a ClassicsHeader and one content view. Pulling down while the content is at its top
// (and refresh is enabled) drags both; released past the header's height it calls OnRefreshListener.onRefresh
// and holds the header open until finishRefresh.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Unlike the library, only pull-down refresh is handled here, with no footer, load-more or nested
 * scrolling.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;

    private ClassicsHeader mHeader;
    private View mContent;
    private OnRefreshListener mRefreshListener;
    private boolean mEnableRefresh = true;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private int mOffset;
    private final int mTouchSlop;
    private final int mDefaultThreshold;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDefaultThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicsHeader) {
                mHeader = (ClassicsHeader) child;
            } else if (mContent == null) {
                mContent = child;
            }
        }
        if (mHeader == null) {
            mHeader = new ClassicsHeader(getContext());
            addView(mHeader, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        if (mRefreshing) {
            mRefreshing = false;
            mHeader.setText(success ? "刷新完成" : "刷新失败");
        }
        if (mOffset != 0 && !mDragging) {
            animateOffsetTo(0);
        }
        return this;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop() + mOffset;
        if (mContent != null) {
            mContent.layout(childLeft, childTop, childLeft + mContent.getMeasuredWidth(),
                    childTop + mContent.getMeasuredHeight());
        }
        if (mHeader != null) {
            mHeader.layout(childLeft, childTop - mHeader.getMeasuredHeight(),
                    childLeft + mHeader.getMeasuredWidth(), childTop);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return mEnableRefresh && !mRefreshing;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    checkStartDrag(ev);
                }
                if (mDragging) {
                    int offset = (int) Math.max(0, (ev.getY() - mDownY) * DRAG_RATE);
                    setOffset(offset);
                    mHeader.setText(offset >= getThreshold() ? "释放立即刷新" : "下拉可以刷新");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    onRelease();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDragging = false;
    }

    private void checkStartDrag(MotionEvent ev) {
        if (!mEnableRefresh || mRefreshing || mContent == null) {
            return;
        }
        float dy = ev.getY() - mDownY;
        float dx = ev.getX() - mDownX;
        if (dy > mTouchSlop && dy > Math.abs(dx) && !canScrollUp(mContent)) {
            mDragging = true;
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            // 从当前位置接着拖
            mDownY = ev.getY() - mOffset / DRAG_RATE;
        }
    }

    private void onRelease() {
        int threshold = getThreshold();
        if (mOffset >= threshold) {
            mRefreshing = true;
            mHeader.setText("正在刷新...");
            animateOffsetTo(threshold);
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh(this);
            }
        } else {
            animateOffsetTo(0);
        }
    }

    private int getThreshold() {
        int height = mHeader.getMeasuredHeight();
        return height > 0 ? height : mDefaultThreshold;
    }

    // 内容(或其中某个子 view, 如 X5 内部的 WebView)还能向上滚动时不拦截
    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && canScrollUp(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setOffset(int offset) {
        int delta = offset - mOffset;
        mOffset = offset;
        if (mContent != null) {
            mContent.offsetTopAndBottom(delta);
        }
        mHeader.offsetTopAndBottom(delta);
        invalidate();
    }

    private void animateOffsetTo(final int target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
                if (target == 0 && mOffset == 0 && !mRefreshing) {
                    mHeader.setText("下拉可以刷新");
                }
            }
        });
        mAnimator.start();
    }
}
