// Stand-in for me.yokeyword.swipebackfragment.SwipeBackFragment (SwipeBackFragment library); not the library's code.
package me.yokeyword.swipebackfragment;

import android.support.v4.app.Fragment;
import android.view.View;

public class SwipeBackFragment extends Fragment {

    /**
     * 把 view 包进 SwipeBackLayout, 从左边缘右滑时退出本 fragment
     */
    protected View attachToSwipeBack(View view) {
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getActivity());
        swipeBackLayout.attachToFragment(this, view);
        return swipeBackLayout;
    }
}
