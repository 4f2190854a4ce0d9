/*
 * Stand-in for android.support.v7.widget.GridLayoutManager (Android support library). Not the
 * library: tells the stand-in RecyclerView to show its items in rows of spanCount equal cells.
 */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    private final int mSpanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        // A count below 1 is kept and the list then uses 1; the library throws for it.
        mSpanCount = spanCount;
    }

    @Override
    int getSpanCountForLayout() {
        return mSpanCount;
    }
}
