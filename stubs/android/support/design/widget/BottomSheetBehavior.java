/*
 * Stand-in for android.support.design.widget.BottomSheetBehavior (Android design support library).
 * Not the library: one behaviour per sheet view; setState moves the sheet at once. Expanded shows
 * it whole; collapsed shows its top peek height, computed as the library does by default.
 */
package android.support.design.widget;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class BottomSheetBehavior {

    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;

    private static final int PEEK_HEIGHT_MIN = 64; // dp
    private static final Map<View, BottomSheetBehavior> sBehaviors = new WeakHashMap<>();

    private final View mSheet;
    private int mState = STATE_EXPANDED;

    private BottomSheetBehavior(View sheet) {
        mSheet = sheet;
    }

    public static BottomSheetBehavior from(View view) {
        synchronized (sBehaviors) {
            BottomSheetBehavior behavior = sBehaviors.get(view);
            if (behavior == null) {
                behavior = new BottomSheetBehavior(view);
                sBehaviors.put(view, behavior);
            }
            return behavior;
        }
    }

    public void setState(int state) {
        mState = state;
        if (mSheet.getHeight() == 0 && state == STATE_COLLAPSED) {
            // Not laid out yet: the offset is set once the sizes are known.
            mSheet.post(new Runnable() {
                @Override
                public void run() {
                    applyState();
                }
            });
        } else {
            applyState();
        }
    }

    private void applyState() {
        if (mState == STATE_COLLAPSED) {
            View parent = (View) mSheet.getParent();
            int minPeek = (int) (PEEK_HEIGHT_MIN * mSheet.getResources().getDisplayMetrics().density);
            int peekHeight = parent == null ? minPeek
                    : Math.max(minPeek, parent.getHeight() - parent.getWidth() * 9 / 16);
            mSheet.setTranslationY(Math.max(0, mSheet.getHeight() - peekHeight));
        } else if (mState == STATE_EXPANDED) {
            mSheet.setTranslationY(0);
        }
    }
}
