/*
 * Stand-in for android.support.v4.view.PagerAdapter (Android support library). Not the library:
 * the page source for the stand-in ViewPager.
 */
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    private ViewPager mViewPager;

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Creates the page for the position, adds its view to the container and returns the key
     * object for the page.
     */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /**
     * Removes the page from the container.
     */
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    /**
     * Kept pages are never remade; the library asks getItemPosition.
     */
    public void notifyDataSetChanged() {
        if (mViewPager != null) {
            mViewPager.dataSetChanged();
        }
    }

    void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }
}
