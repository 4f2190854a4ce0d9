/*
 * Stand-in for android.support.v4.widget.DrawerLayout (Android support library). Not the library:
 * a FrameLayout (so android:layout_gravity is read from XML) whose child with a left/start or
 * right/end layout_gravity is a drawer. A closed drawer is INVISIBLE; opening and closing happen
 * at once, without animation, and are reported to the listeners. A swipe from the drawer's edge
 * opens it when unlocked; a tap beside an open drawer closes it unless it is locked open.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;
    public static final int LOCK_MODE_LOCKED_OPEN = 2;

    private static final int DEFAULT_SCRIM_COLOR = 0x99000000;
    private static final int EDGE_SIZE = 20; // dp

    private int mScrimColor = DEFAULT_SCRIM_COLOR;
    private int mLockMode = LOCK_MODE_UNLOCKED;
    private final List<DrawerListener> mListeners = new ArrayList<>();
    private DrawerListener mListener;
    // The drawers that are open now.
    private final List<View> mOpenDrawers = new ArrayList<>();

    private final int mTouchSlop;
    private final int mEdgeSize;
    private float mDownX;
    private float mDownY;
    // The closed drawer whose edge the touch started at, or null.
    private View mEdgeDrawer;
    // True while a touch that began beside an open drawer is followed.
    private boolean mTapOutside;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEdgeSize = (int) (EDGE_SIZE * context.getResources().getDisplayMetrics().density);
    }

    public void setScrimColor(int color) {
        mScrimColor = color;
        invalidate();
    }

    /**
     * Sets the lock mode of every drawer; a locked mode also closes or opens them.
     */
    public void setDrawerLockMode(int lockMode) {
        mLockMode = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            closeDrawers();
        } else if (lockMode == LOCK_MODE_LOCKED_OPEN) {
            for (int i = 0; i < getChildCount(); i++) {
                if (isDrawerView(getChildAt(i))) {
                    openDrawer(getChildAt(i));
                }
            }
        }
    }

    /**
     * Replaces the listener set here before.
     */
    @Deprecated
    public void setDrawerListener(DrawerListener listener) {
        if (mListener != null) {
            mListeners.remove(mListener);
        }
        if (listener != null) {
            mListeners.add(listener);
        }
        mListener = listener;
    }

    /**
     * Opens the drawer of that edge (Gravity.LEFT, RIGHT, START or END).
     */
    public void openDrawer(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity "
                    + Gravity.toString(gravity));
        }
        openDrawer(drawer);
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        return drawer != null && mOpenDrawers.contains(drawer);
    }

    public void closeDrawers() {
        for (View drawer : new ArrayList<>(mOpenDrawers)) {
            closeDrawer(drawer);
        }
    }

    private void openDrawer(View drawer) {
        if (mOpenDrawers.contains(drawer)) {
            return;
        }
        mOpenDrawers.add(drawer);
        drawer.setVisibility(VISIBLE);
        // Listeners only ever get STATE_SETTLING, then one onDrawerSlide with offset 1 (0 when
        // closing), then STATE_IDLE. The library's animated drag also reports STATE_DRAGGING and
        // the offsets in between.
        dispatchStateChanged(STATE_SETTLING);
        for (DrawerListener l : new ArrayList<>(mListeners)) {
            l.onDrawerSlide(drawer, 1f);
        }
        for (DrawerListener l : new ArrayList<>(mListeners)) {
            l.onDrawerOpened(drawer);
        }
        dispatchStateChanged(STATE_IDLE);
        invalidate();
    }

    private void closeDrawer(View drawer) {
        if (!mOpenDrawers.remove(drawer)) {
            return;
        }
        dispatchStateChanged(STATE_SETTLING);
        for (DrawerListener l : new ArrayList<>(mListeners)) {
            l.onDrawerSlide(drawer, 0f);
        }
        drawer.setVisibility(INVISIBLE);
        for (DrawerListener l : new ArrayList<>(mListeners)) {
            l.onDrawerClosed(drawer);
        }
        dispatchStateChanged(STATE_IDLE);
        invalidate();
    }

    private void dispatchStateChanged(int state) {
        for (DrawerListener l : new ArrayList<>(mListeners)) {
            l.onDrawerStateChanged(state);
        }
    }

    /**
     * Gravity.LEFT or Gravity.RIGHT for a drawer child, 0 for the content.
     */
    private int drawerEdge(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK & (Gravity.LEFT | Gravity.RIGHT);
    }

    private boolean isDrawerView(View child) {
        int edge = drawerEdge(child);
        return edge == Gravity.LEFT || edge == Gravity.RIGHT;
    }

    private View findDrawerWithGravity(int gravity) {
        int edge = Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child) && drawerEdge(child) == edge) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Drawers start closed.
        if (isDrawerView(child) && !mOpenDrawers.contains(child)) {
            child.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        mOpenDrawers.remove(child);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // The scrim covers the content while a drawer is open.
        if (!isDrawerView(child) && !mOpenDrawers.isEmpty() && (mScrimColor >>> 24) > 0) {
            canvas.save();
            canvas.clipRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            canvas.drawColor(mScrimColor);
            canvas.restore();
        }
        return result;
    }

    private View findOpenDrawerUnder(float x, float y) {
        for (View drawer : mOpenDrawers) {
            if (x >= drawer.getLeft() && x < drawer.getRight()
                    && y >= drawer.getTop() && y < drawer.getBottom()) {
                return drawer;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mEdgeDrawer = null;
                mTapOutside = false;
                if (!mOpenDrawers.isEmpty()) {
                    // A touch beside an open drawer belongs to the layout, not to the content.
                    mTapOutside = findOpenDrawerUnder(mDownX, mDownY) == null;
                    return mTapOutside;
                }
                if (mLockMode == LOCK_MODE_UNLOCKED) {
                    if (mDownX < mEdgeSize) {
                        mEdgeDrawer = findDrawerWithGravity(Gravity.LEFT);
                    } else if (mDownX > getWidth() - mEdgeSize) {
                        mEdgeDrawer = findDrawerWithGravity(Gravity.RIGHT);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                return edgeSwipeDone(ev);
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return mEdgeDrawer != null || mTapOutside;
            case MotionEvent.ACTION_MOVE:
                edgeSwipeDone(ev);
                break;
            case MotionEvent.ACTION_UP:
                // Any release of a touch that began beside an open drawer closes the drawers,
                // however far the finger moved. The library closes them only when the finger lifts
                // within the touch slop of where it went down.
                if (mTapOutside && mLockMode != LOCK_MODE_LOCKED_OPEN) {
                    closeDrawers();
                }
                mTapOutside = false;
                mEdgeDrawer = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTapOutside = false;
                mEdgeDrawer = null;
                break;
        }
        return true;
    }

    /**
     * Opens the edge drawer once the touch has moved inwards past the touch slop.
     */
    private boolean edgeSwipeDone(MotionEvent ev) {
        if (mEdgeDrawer == null) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = Math.abs(ev.getY() - mDownY);
        boolean inwards = drawerEdge(mEdgeDrawer) == Gravity.LEFT ? dx > mTouchSlop : -dx > mTouchSlop;
        if (inwards && Math.abs(dx) > dy) {
            View drawer = mEdgeDrawer;
            mEdgeDrawer = null;
            openDrawer(drawer);
            return true;
        }
        return false;
    }
}
