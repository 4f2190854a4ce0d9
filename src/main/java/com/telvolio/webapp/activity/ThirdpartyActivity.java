/*
 * Hosts the web page from the "url" extra in an X5Browser with previous, next, refresh and close
 * buttons, plus an optional nav bar titled from the "titleText" extra or else the page's own
 * title. The browser reports page start, finish and error back here. Start shows the inherited
 * loading dialog, or a toast and the error layout when there is no network; finish hides both,
 * enables the history buttons from the browser state and sets the title; error shows the error
 * layout. Views and listeners are wired in initView using appConfig from BaseActivity.
 */
package com.telvolio.webapp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.ResourceUtils;

public class ThirdpartyActivity extends BaseActivity implements X5BrowserClientListener, X5ChromeClientListener {

    private RelativeLayout navLayout;
    private TextView titleView;
    private X5Browser browser;
    private String url;
    private String titleText;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView refreshButton;
    private ImageView closeButton;
    /**
     * Inflated from errorStub at most once; later shows and hides only change its visibility.
     */
    private View errorView;
    private ViewStub errorStub;
    private ImageView backButton;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.thirdparty_activity_web);
        prevButton = findViewById(R.id.img_pre);
        nextButton = findViewById(R.id.img_next);
        refreshButton = findViewById(R.id.img_refresh);
        closeButton = findViewById(R.id.img_close);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        browser = findViewById(R.id.browser);
        browser.setVideoFullView(findViewById(R.id.frameLayout));
        navLayout = findViewById(R.id.navLayout);
        errorStub = findViewById(R.id.vsErrorLayout);
        // Without extras, url and titleText stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
        }
        // With the nav bar hidden, titleView and backButton stay null, which is why
        // pageReadyListener checks titleView before setting a title.
        if (!appConfig.showNavBar) {
            navLayout.setVisibility(View.GONE);

        } else {
            titleView = findViewById(R.id.navTitle);
            navLayout.setBackgroundColor(appConfig.navBarColor);
            if (bundle != null) {
                titleText = bundle.getString("titleText");
                if (!TextUtils.isEmpty(titleText)) {
                    titleView.setText(titleText);
                }
            }
            backButton = findViewById(R.id.ivBack);
            backButton.setImageResource(ResourceUtils.getDrawableId(this, appConfig.backIconName));
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);

        }
        browser.loadUrl(url);
        browser.setBrowserLisetner(this);
        browser.setBrowserChromeClientListener(this);

    }

    /**
     * A ViewStub can inflate only once, so the first inflated layout is kept in errorView and
     * reused.
     */
    private void showNetworkError() {
        if (errorView == null) {
            errorView = errorStub.inflate();
        }
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_pre:
                if (browser.canGoBack()) {
                    browser.goBack();
                    browser.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.img_next:
                if (browser.canGoForward()) {
                    browser.setVisibility(View.VISIBLE);
                    browser.goForward();
                }
                break;
            case R.id.img_refresh:
                browser.setVisibility(View.VISIBLE);
                browser.reload();
                break;
            case R.id.img_close:
                finish();
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    public void pageStartedListener(X5Browser browser, String url, Bitmap favicon) {
        //页面渲染开始
        if (AppUtils.getNetworkType(this) == 0) {
            AppUtils.showToast(this, "暂无网络");
            showNetworkError();
        } else {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }
    }

    @Override
    public void pageReadyListener(X5Browser browser, String url) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        //页面渲染完成,可以设置顶部标题等等
        if (browser.isShown()) {
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
        }
        // The history buttons are refreshed on every finished page, so they follow the browser
        // after each navigation.
        if (this.browser.canGoBack()) {
            prevButton.setEnabled(true);
        } else {
            prevButton.setEnabled(false);
        }
        if (this.browser.canGoForward()) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
        // A title passed in the extras takes priority; the page title is used only when none was
        // given.
        if (TextUtils.isEmpty(titleText)) {
            String title = browser.getTitle();
            if (titleView != null) {
                titleView.setText(title);
            }
        }

    }

    @Override
    public void pageErrorListener(X5Browser browser, String description, int statusCode) {
        //页面渲染失败
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        showNetworkError();
    }

    @Override
    public void pageBeforeStartListeners(X5Browser browser, String url) {

    }


    @Override
    public void pageProgressListener(X5Browser browser, int newProgress) {

    }

    @Override
    public void receivedTitleListener(X5Browser browser, String title) {
    }

    /**
     * The browser is paused before the activity, and the loading dialog is dismissed so it is not
     * left showing over a paused page.
     */
    @Override
    public void onPause() {
        if (browser != null) {
            browser.onPause();
        }
        super.onPause();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Any dialog still open from before the pause is closed, and the browser resumes after the
     * activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (browser != null) {
            browser.onResume();
        }
    }

    /**
     * Dismissing the dialog here keeps it from outliving the activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
