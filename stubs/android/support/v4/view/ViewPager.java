/*
 * Stand-in for android.support.v4.view.ViewPager (Android support library). Not the library: a
 * ViewGroup that lays its pages side by side, each the pager's size, and scrolls to the current
 * one. Pages within the offscreen limit of the current one are kept; the others are destroyed
 * through the adapter. A horizontal swipe or setCurrentItem changes the page and tells the
 * listeners.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private static final int DEFAULT_OFFSCREEN_PAGES = 1;
    private static final int MIN_DISTANCE_FOR_FLING = 25; // dp

    private PagerAdapter mAdapter;
    private int mCurItem;
    private int mOffscreenPageLimit = DEFAULT_OFFSCREEN_PAGES;
    // position -> object returned by instantiateItem
    private final SparseArray<Object> mItems = new SparseArray<>();
    private final List<OnPageChangeListener> mOnPageChangeListeners = new ArrayList<>();

    private final int mTouchSlop;
    private final int mFlingDistance;
    private float mDownX;
    private float mDownY;
    private boolean mIsBeingDragged;
    private int mScrollState = SCROLL_STATE_IDLE;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        mFlingDistance = (int) (MIN_DISTANCE_FOR_FLING * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.setViewPager(null);
            for (int i = 0; i < mItems.size(); i++) {
                mAdapter.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
            }
            mItems.clear();
            removeAllViews();
        }
        mAdapter = adapter;
        mCurItem = 0;
        scrollTo(0, 0);
        if (mAdapter != null) {
            mAdapter.setViewPager(this);
            populate();
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * The page is shown at once; smoothScroll makes no difference here.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item);
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setOffscreenPageLimit(int limit) {
        if (limit < DEFAULT_OFFSCREEN_PAGES) {
            limit = DEFAULT_OFFSCREEN_PAGES;
        }
        if (limit != mOffscreenPageLimit) {
            mOffscreenPageLimit = limit;
            populate();
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListeners.add(listener);
    }

    private void setCurrentItemInternal(int item) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        if (item < 0) {
            item = 0;
        } else if (item >= mAdapter.getCount()) {
            item = mAdapter.getCount() - 1;
        }
        // Unlike the library ViewPager, which returns early when the item is already current and
        // its pages exist, this stub still repopulates, scrolls and sends onPageScrolled(item, 0,
        // 0) for an unchanged item.
        boolean selected = mCurItem != item;
        mCurItem = item;
        populate();
        scrollToItem();
        if (selected) {
            for (OnPageChangeListener l : new ArrayList<>(mOnPageChangeListeners)) {
                l.onPageSelected(item);
            }
        }
        dispatchScrolled(item, 0f, 0);
    }

    /**
     * Called by the adapter's notifyDataSetChanged: pages past the new count go, the current item
     * is kept in range and missing pages are made.
     */
    void dataSetChanged() {
        int count = mAdapter.getCount();
        for (int i = mItems.size() - 1; i >= 0; i--) {
            int position = mItems.keyAt(i);
            if (position >= count) {
                mAdapter.destroyItem(this, position, mItems.valueAt(i));
                mItems.removeAt(i);
            }
        }
        if (mCurItem >= count) {
            mCurItem = Math.max(0, count - 1);
        }
        populate();
        scrollToItem();
        requestLayout();
    }

    /**
     * Keeps the pages from mCurItem - limit to mCurItem + limit and destroys the rest.
     */
    private void populate() {
        if (mAdapter == null) {
            return;
        }
        // The library ViewPager throws IllegalStateException when the adapter's count changed
        // without notifyDataSetChanged; this stub has no such check and just uses the new count.
        int count = mAdapter.getCount();
        int start = Math.max(0, mCurItem - mOffscreenPageLimit);
        int end = Math.min(count - 1, mCurItem + mOffscreenPageLimit);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            int position = mItems.keyAt(i);
            if (position < start || position > end) {
                mAdapter.destroyItem(this, position, mItems.valueAt(i));
                mItems.removeAt(i);
            }
        }
        for (int position = start; position <= end; position++) {
            if (mItems.indexOfKey(position) < 0) {
                mItems.put(position, mAdapter.instantiateItem(this, position));
            }
        }
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void scrollToItem() {
        scrollTo(mCurItem * pageWidth(), 0);
    }

    /**
     * The page position of a child view, or -1 if it is no page.
     */
    private int positionOf(View child) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mAdapter.isViewFromObject(child, mItems.valueAt(i))) {
                return mItems.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSpec = MeasureSpec.makeMeasureSpec(
                getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        // Every child is measured as a full page; the library measures decor views on their own
        // terms, while here a child that is no page is measured but never laid out.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = pageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (child.getVisibility() == GONE || position < 0) {
                continue;
            }
            int left = getPaddingLeft() + position * width;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
        if (!mIsBeingDragged) {
            scrollToItem();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    startDragIfNeeded(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    startDragIfNeeded(ev);
                }
                if (mIsBeingDragged) {
                    dragTo(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    float deltaX = ev.getX() - mDownX;
                    int target = mCurItem;
                    // The page turns whenever the finger moved at least mFlingDistance (25 dp)
                    // sideways, however slowly; unlike the library, no velocity or half-page
                    // threshold is used, so a slow 30 dp drag turns the page here where the
                    // library would snap back.
                    if (deltaX <= -mFlingDistance) {
                        target = mCurItem + 1;
                    } else if (deltaX >= mFlingDistance) {
                        target = mCurItem - 1;
                    }
                    endDrag(target);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    endDrag(mCurItem);
                }
                break;
        }
        return true;
    }

    private void startDragIfNeeded(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        if (dx > mTouchSlop && dx > dy) {
            mIsBeingDragged = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            setScrollState(SCROLL_STATE_DRAGGING);
        }
    }

    private void dragTo(float x) {
        int width = pageWidth();
        if (width <= 0) {
            return;
        }
        int maxScroll = (mAdapter.getCount() - 1) * width;
        int scrollX = (int) (mCurItem * width - (x - mDownX));
        scrollX = Math.max(0, Math.min(maxScroll, scrollX));
        scrollTo(scrollX, 0);
        int position = scrollX / width;
        int offsetPixels = scrollX - position * width;
        dispatchScrolled(position, (float) offsetPixels / width, offsetPixels);
    }

    private void endDrag(int target) {
        mIsBeingDragged = false;
        // With no animation the state goes from settling to idle within this one call; the library
        // stays settling until its scroll animation ends.
        setScrollState(SCROLL_STATE_SETTLING);
        int previous = mCurItem;
        setCurrentItemInternal(target);
        if (previous == mCurItem) {
            // Snaps back to the page the drag started on.
            scrollToItem();
        }
        setScrollState(SCROLL_STATE_IDLE);
    }

    private void setScrollState(int state) {
        if (mScrollState == state) {
            return;
        }
        mScrollState = state;
        for (OnPageChangeListener l : new ArrayList<>(mOnPageChangeListeners)) {
            l.onPageScrollStateChanged(state);
        }
    }

    private void dispatchScrolled(int position, float offset, int offsetPixels) {
        for (OnPageChangeListener l : new ArrayList<>(mOnPageChangeListeners)) {
            l.onPageScrolled(position, offset, offsetPixels);
        }
    }
}
