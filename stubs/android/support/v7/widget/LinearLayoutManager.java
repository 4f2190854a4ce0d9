/*
 * Stand-in for android.support.v7.widget.LinearLayoutManager (Android support library). Not the
 * library: tells the stand-in RecyclerView to show its items in one vertical column.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
