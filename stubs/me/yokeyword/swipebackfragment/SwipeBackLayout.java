// Stand-in for me.yokeyword.swipebackfragment.SwipeBackLayout (SwipeBackFragment library); not the library's code.
// A FrameLayout around the fragment's view: a rightward drag that starts at the left edge slides the view;
// released past a third of the width (or flung right) it slides out and pops the fragment manager's back stack,
// otherwise it slides back.
package me.yokeyword.swipebackfragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    private Fragment mFragment;
    private View mContentView;
    private final int mEdgeSize;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private boolean mEdgeDown;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;

    public SwipeBackLayout(Context context) {
        super(context);
        mEdgeSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    void attachToFragment(Fragment fragment, View view) {
        mFragment = fragment;
        mContentView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 滑出后又被显示时复位
        if (mContentView != null) {
            mContentView.setTranslationX(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mEdgeDown = mDownX <= mEdgeSize;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mEdgeDown = false;
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mEdgeDown = mDownX <= mEdgeSize;
                mDragging = false;
                return mEdgeDown;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    checkStartDrag(ev);
                }
                if (mDragging) {
                    mVelocityTracker.addMovement(ev);
                    mContentView.setTranslationX(Math.max(0, ev.getX() - mDownX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mVelocityTracker.addMovement(ev);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    mDragging = false;
                    boolean out = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && (mContentView.getTranslationX() > getWidth() / 3f || velocity > mMinFlingVelocity);
                    settle(out);
                }
                mEdgeDown = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void checkStartDrag(MotionEvent ev) {
        if (!mEdgeDown || mContentView == null || !canPop()) {
            return;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (dx > mTouchSlop && dx > Math.abs(dy)) {
            mDragging = true;
            mVelocityTracker = VelocityTracker.obtain();
            mVelocityTracker.addMovement(ev);
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private boolean canPop() {
        return mFragment != null && mFragment.getFragmentManager() != null
                && mFragment.getFragmentManager().getBackStackEntryCount() > 0;
    }

    private void settle(final boolean out) {
        mContentView.animate()
                .translationX(out ? getWidth() : 0)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mContentView.animate().setListener(null);
                        if (out && canPop()) {
                            mFragment.getFragmentManager().popBackStack();
                        }
                    }
                })
                .start();
    }
}
