/*
 * Shows the About screen, styled from the shared appConfig. It either hides the navigation bar and
 * makes the status bar immersive, or draws the bar with the configured title size, colours and
 * back icon, plus a back button that closes the screen.
 */
package com.telvolio.webapp.activity;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.ResourceUtils;

public class AboutActivity extends BaseActivity {

    private RelativeLayout navLayout;
    private TextView titleView;
    private ImageView backView;
    private String aboutTitle = "关于";

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_about);
        titleView = findViewById(R.id.navTitle);
        navLayout = findViewById(R.id.navLayout);
        // When showNavBar is false, the status bar is made immersive first. The navBarColor tint
        // that follows runs in both cases and is the last tint applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!appConfig.showNavBar) {
                SystemBarHelper.immersiveStatusBar(this);
                SystemBarHelper.tintStatusBar(this, appConfig.statusBarColor);
            }
            SystemBarHelper.tintStatusBar(this, appConfig.navBarColor);
        }
        if (!appConfig.showNavBar) {
            navLayout.setVisibility(View.GONE);
        } else {
            // navTitleSize must parse as a float and navTitleColor must be a colour string that
            // Color.parseColor accepts, or these lines throw.
            float textSize = Float.parseFloat(appConfig.navTitleSize);
            titleView.setTextSize(textSize);
            titleView.setTextColor(Color.parseColor(appConfig.navTitleColor));
            navLayout.setBackgroundColor(appConfig.navBarColor);
            titleView.setText(aboutTitle);
            backView = findViewById(R.id.ivBack);
            backView.setImageResource(ResourceUtils.getImageResId(this, appConfig.backIcon));
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(this);
        }
        TextView versionCode = findViewById(R.id.tv_code);
        String versionName = AppUtils.getVersionName(context);
        String insideVersionCode = getResources().getString(R.string.inside_version_code);
        versionCode.setText(" V" + versionName + insideVersionCode);
        // This replaces the text set just above, so the label shows only the inside_version_code
        // string.
        versionCode.setText(insideVersionCode);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled, and it closes the activity.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;

        }
    }
}
