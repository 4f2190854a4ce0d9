/*
 * Sets up an X5 WebView subclass for the app's web pages. Each constructor runs init(), which
 * turns on JavaScript, DOM storage, file access and geolocation. init() then attaches one
 * X5BrowserClient for page-load events and one X5BrowserChromeClient for progress, uploads,
 * location and full-screen video. The listener and video setters forward to those two clients.
 * loadUrl drops filtered URLs, and postJs sends scripts through that same check.
 * dispatchTouchEvent reports the vertical drag distance to an optional touch listener before
 * normal dispatch.
 */
package com.telvolio.webapp.browser.x5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.local.LocalBrowserClient;
import com.telvolio.webapp.dialog.ChooserDialog;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * X5 内核浏览器, 没有 X5 内核时 X5 自己使用系统 WebView
 */
public class X5Browser extends WebView {

    /**
     * Created once in init() and also registered as this view's WebViewClient, so changes made
     * through this field, such as its clearHistory flag, affect this view's own loads.
     */
    public X5BrowserClient x5BrowserClient;
    // 文件选择和拍照的结果由 WebFragment 处理, 其余结果到这里
    public LocalBrowser.ActivityResult activityResult = new LocalBrowser.ActivityResult() {
        @Override
        public void run(int requestCode, int resultCode, Intent data) {
        }
    };

    private X5BrowserChromeClient x5BrowserChromeClient;
    private WebViewJavaScripteCallback mJsCallback;
    private WebTouchLisetner mTouchListener;
    /**
     * Raw screen Y of the last ACTION_DOWN; MOVE, UP and CANCEL distances are measured from it. It
     * is only updated while a touch listener is set.
     */
    private float mDownY;

    public X5Browser(Context context) {
        super(context);
        init();
    }

    public X5Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public X5Browser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from all three constructors so every instance gets the same settings and the same pair
     * of clients. The setters below reach those clients through their fields, so they stop
     * affecting the view if another client replaces them through setWebViewClient or
     * setWebChromeClient.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setGeolocationEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        x5BrowserClient = new X5BrowserClient(this);
        setWebViewClient(x5BrowserClient);
        x5BrowserChromeClient = new X5BrowserChromeClient(this);
        setWebChromeClient(x5BrowserChromeClient);
    }

    /**
     * 注册 Bridge, 网页通过 window.local_telvolio_obj 调用
     */
    @SuppressLint("JavascriptInterface")
    public void setBridge(Activity activity, WebViewJavaScripteCallback callback) {
        // Kept so getUploadListener and getUploadCancelListener can test whether this same
        // callback also handles upload choices.
        mJsCallback = callback;
        // Page scripts reach the bridge as window.local_telvolio_obj; a JavaScript interface
        // becomes visible to pages loaded after it is added.
        addJavascriptInterface(new Bridge(activity, this, callback), "local_telvolio_obj");
    }

    /**
     * 注册 window.webToNavite, 网页传回分享信息
     */
    @SuppressLint("JavascriptInterface")
    public void setJsToNavite(Activity activity, final WebJsToNativeCallback callback) {
        // Exposes only onWebShareInfo, as window.webToNavite. Its three strings go to callback
        // unchanged, and callback is dereferenced on every call, so it must not be null.
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onWebShareInfo(String title, String content, String imageUrl) {
                callback.onWebShareInfo(title, content, imageUrl);
            }
        }, "webToNavite");
    }

    public X5BrowserChromeClient getX5BrowserChromeClient() {
        return x5BrowserChromeClient;
    }

    /**
     * Container for full-screen video; while it is unset, the chrome client refuses full-screen
     * requests.
     */
    public void setVideoFullView(FrameLayout videoFullView) {
        x5BrowserChromeClient.setVideoFullView(videoFullView);
    }

    public void setBrowserLisetner(X5BrowserClientListener listener) {
        x5BrowserClient.setListener(listener);
    }

    public void setBrowserChromeClientListener(X5ChromeClientListener listener) {
        x5BrowserChromeClient.setListener(listener);
    }

    public void setWebTouchLisetner(WebTouchLisetner listener) {
        mTouchListener = listener;
    }

    /**
     * Bridge 的宿主 (WebFragment) 同时处理上传选择
     */
    ChooserDialog.UploadListener getUploadListener() {
        // Non-null only when the bridge callback also implements UploadListener. A null result,
        // including before setBridge, makes the chrome client decline file choosers.
        return mJsCallback instanceof ChooserDialog.UploadListener ? (ChooserDialog.UploadListener) mJsCallback : null;
    }

    /**
     * When this returns null, the chrome client falls back to its own cancelUpload for a cancelled
     * dialog.
     */
    DialogInterface.OnCancelListener getUploadCancelListener() {
        return mJsCallback instanceof DialogInterface.OnCancelListener ? (DialogInterface.OnCancelListener) mJsCallback : null;
    }

    /**
     * Every load through this method passes the filter first, including postJs scripts. A filtered
     * URL is dropped with no callback or error.
     */
    @Override
    public void loadUrl(String url) {
        // 过滤列表中的网站不加载
        if (LocalBrowserClient.isFilteredUrl(url)) {
            return;
        }
        super.loadUrl(url);
    }

    /**
     * 执行一段 javascript: 脚本
     */
    public void postJs(String script) {
        // A null script is ignored.
        if (script == null) return;
        String js = script.trim();
        // The prefix is added only when missing, e.g. " alert(1) " is trimmed and becomes
        // "javascript:alert(1)".
        if (!js.startsWith("javascript:")) {
            js = "javascript:" + js;
        }
        loadUrl(js);
    }

    /**
     * @param useCache false 时下次加载不读缓存 (下拉刷新)
     */
    public void cacheControl(boolean useCache) {
        // The mode applies to later loads and stays LOAD_NO_CACHE until cacheControl(true) is
        // called.
        getSettings().setCacheMode(useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Tracking only observes the gesture; the event still goes to super afterwards, so the
        // page receives it unchanged.
        if (mTouchListener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The delta is positive when dragging down, e.g. a press at Y 300 and a move
                    // to 420 gives 120. false marks the gesture as still in progress.
                    mTouchListener.onTouchMoveWithCancel(event.getRawY() - mDownY, false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // true marks the end of the gesture and the final delta is still reported;
                    // mDownY keeps its value until the next ACTION_DOWN.
                    mTouchListener.onTouchMoveWithCancel(event.getRawY() - mDownY, true);
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 清除缓存目录
     *
     * @param flag 0 缓存, 1 数据
     * @return 删除的文件数
     */
    public static int clearCacheFolder(Context context, int flag) {
        // Delegates to LocalBrowser, so both browser types share one cleanup routine.
        return LocalBrowser.clearCacheFolder(context, flag);
    }
}
