/*
 * Shows a swipeable, zoomable gallery of images whose paths come in a bundle under the "bundle"
 * extra. It opens at a given index, with a "position/total" counter, an optional per-image title
 * and a back button that closes the screen. The adapter inflates one page with a PhotoView per
 * path and loads it with Glide, while the page-change listener keeps the counter and title in step
 * with the selected page.
 */
package com.telvolio.webapp.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.views.image.PhotoView;

import java.util.ArrayList;

public class ViewPagerActivity extends AppCompatActivity {
    /**
     * Last page the adapter created; the pager builds neighbouring pages ahead of time, so it is
     * not always the page on screen.
     */
    private View currentPageView;
    private Bundle extras;
    private int startIndex;
    private TextView indexText;
    private TextView titleText;
    private ImageView backButton;
    private ViewPager viewPager;
    private int imageCount;
    ArrayList<String> imagePaths;
    ArrayList<String> imageTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        extras = getIntent().getBundleExtra("bundle");
        // Orientation "1" is portrait, "2" landscape and "3" follows the sensor; any other value
        // or none leaves the orientation unchanged.
        String orientation = extras.getString("orientation");
        if ("1".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if ("2".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if ("3".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        indexText = findViewById(R.id.imageIndex);
        titleText = findViewById(R.id.imageTitle);
        backButton = findViewById(R.id.imageBack);
        backButton.setImageResource(ResourceUtils.getDrawableId(this, AppConfig.getInstance(this).backIconName));
        viewPager = findViewById(R.id.view_pager);
        // list_image is required, since its size is read without a check; image_titles is
        // optional, but when present it needs an entry at every index that is shown.
        imagePaths = extras.getStringArrayList("list_image");
        imageTitles = extras.getStringArrayList("image_titles");
        startIndex = extras.getInt("index");
        imageCount = imagePaths.size();
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.setCurrentItem(startIndex);
        // The listener is added only after the start page is set, so the counter and title for
        // that page are filled in here; the counter is 1-based, so index 0 of 5 images shows
        // "1/5".
        indexText.setText((startIndex + 1) + "/" + imageCount);
        if (imageTitles != null) {
            titleText.setText(imageTitles.get(startIndex));
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indexText.setText((position + 1) + "/" + imageCount);
                if (imageTitles != null) {
                    titleText.setText(imageTitles.get(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }
        );
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createImagePage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        /**
         * Each call inflates a fresh item view with zoom turned on; destroyItem removes it from
         * the pager once it scrolls out of range.
         */
        public View createImagePage(ViewGroup container, int position) {
            currentPageView = View.inflate(ViewPagerActivity.this, R.layout.viewpager_item, null);
            PhotoView photoView = currentPageView.findViewById(R.id.imageView);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoView.enableZoom();
            Glide.with(ViewPagerActivity.this).load(imagePaths.get(position)).into(photoView);
            container.addView(currentPageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return currentPageView;
        }
    }
}
