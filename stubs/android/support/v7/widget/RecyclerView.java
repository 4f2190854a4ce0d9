/*
 * Stand-in for android.support.v7.widget.RecyclerView (Android support library). Not the library:
 * a ViewGroup that makes one view holder per item through the adapter (no recycling), lays the
 * item views out in rows of the layout manager's span count, and scrolls vertically by dragging
 * when they do not fit.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {

    private Adapter mAdapter;
    private LayoutManager mLayout;

    private final int mTouchSlop;
    private int mContentHeight;
    private float mLastY;
    private float mDownY;
    private boolean mIsBeingDragged;

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        private RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Makes the list build its item views again.
         */
        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.rebuild();
            }
        }
    }

    /**
     * Decides how many items share a row.
     */
    public abstract static class LayoutManager {

        int getSpanCountForLayout() {
            return 1;
        }
    }

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        requestLayout();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerView = null;
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.mRecyclerView = this;
        }
        rebuild();
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        removeAllViews();
        // Every rebuild returns the list to the top, including one from notifyDataSetChanged. The
        // library keeps the scroll position when the data set changes.
        scrollTo(0, 0);
        if (mAdapter != null) {
            for (int position = 0; position < mAdapter.getItemCount(); position++) {
                ViewHolder holder = mAdapter.onCreateViewHolder(this, mAdapter.getItemViewType(position));
                mAdapter.onBindViewHolder(holder, position);
                addView(holder.itemView);
            }
        }
        requestLayout();
    }

    private int spanCount() {
        // With no layout manager the real list shows nothing.
        return mLayout == null ? 0 : Math.max(1, mLayout.getSpanCountForLayout());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int span = spanCount();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int innerWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int cellWidth = span == 0 ? 0 : Math.max(0, innerWidth) / span;

        int contentWidth = 0;
        int contentHeight = 0;
        int rowHeight = 0;
        int count = span == 0 ? 0 : getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (child.getVisibility() != GONE) {
                int cellSpec = widthMode == MeasureSpec.UNSPECIFIED
                        ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                        : MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
                int childWidthSpec = getChildMeasureSpec(cellSpec, lp.leftMargin + lp.rightMargin, lp.width);
                int childHeightSpec = getChildMeasureSpec(
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        lp.topMargin + lp.bottomMargin, lp.height);
                child.measure(childWidthSpec, childHeightSpec);
                contentWidth = Math.max(contentWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            if (i % span == span - 1 || i == count - 1) {
                contentHeight += rowHeight;
                rowHeight = 0;
            }
        }
        mContentHeight = contentHeight;

        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : resolveSize(contentWidth * Math.max(1, span) + getPaddingLeft() + getPaddingRight(),
                widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int span = spanCount();
        if (span == 0) {
            return;
        }
        // Each cell gets the inner width divided by the span, and the remainder stays empty at the
        // right. For example, 1000 px in 3 spans gives 333-px cells with 1 px unused, where
        // GridLayoutManager spreads the extra pixels over the cells.
        int cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / span;
        int top = getPaddingTop();
        int rowHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (child.getVisibility() != GONE) {
                int left = getPaddingLeft() + (i % span) * cellWidth + lp.leftMargin;
                int childTop = top + lp.topMargin;
                child.layout(left, childTop, left + child.getMeasuredWidth(),
                        childTop + child.getMeasuredHeight());
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            if (i % span == span - 1 || i == count - 1) {
                top += rowHeight;
                rowHeight = 0;
            }
        }
        scrollTo(0, clampScroll(getScrollY()));
    }

    private int clampScroll(int y) {
        int max = Math.max(0, mContentHeight + getPaddingTop() + getPaddingBottom() - getHeight());
        return Math.max(0, Math.min(max, y));
    }

    private boolean canScroll() {
        return mContentHeight + getPaddingTop() + getPaddingBottom() > getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (canScroll() && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mIsBeingDragged = true;
                    mLastY = ev.getY();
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
        if (!canScroll()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                scrollTo(0, clampScroll(getScrollY() + (int) (mLastY - y)));
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            // Lifting the finger stops the scroll where it is. The library would fling on with the
            // release velocity.
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return true;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p)
                : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
