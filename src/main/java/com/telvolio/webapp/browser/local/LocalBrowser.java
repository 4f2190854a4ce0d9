/*
 * System WebView used as the app's browser. Every constructor runs init(), which enables
 * JavaScript, storage and file access and attaches its own LocalBrowserClient and
 * LocalBrowserChromeClient; the setters below only pass listeners, the video container and
 * callbacks on to those two clients. Two JavaScript objects can be registered, local_telvolio_obj
 * (Bridge) and webToNavite, and the Bridge callback also decides whether file upload is offered.
 * loadUrl skips hosts in the filter list, and postJs goes through it too. Touch events report drag
 * distance, and static helpers empty the cache or WebView data folders.
 */
package com.telvolio.webapp.browser.local;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.listeners.LocalBrowserClientListener;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.dialog.ChooserDialog;

import java.io.File;

/**
 * 系统 WebView 浏览器
 */
public class LocalBrowser extends WebView {

    /**
     * 页面宿主收到的其它 Activity 结果
     */
    public interface ActivityResult {
        void run(int requestCode, int resultCode, Intent data);
    }

    /**
     * Public so callers can set clearHistory for the next finished page.
     */
    public LocalBrowserClient localBrowserClient;
    // 文件选择和拍照的结果由 WebFragment 处理, 其余结果到这里
    public ActivityResult activityResult = new ActivityResult() {
        @Override
        public void run(int requestCode, int resultCode, Intent data) {
        }
    };

    private LocalBrowserChromeClient localBrowserChromeClient;
    private WebViewJavaScripteCallback mJsCallback;
    private WebTouchLisetner mTouchListener;
    /**
     * Raw Y of the last ACTION_DOWN, the base for each reported drag distance.
     */
    private float mDownY;

    public LocalBrowser(Context context) {
        super(context);
        init();
    }

    public LocalBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LocalBrowser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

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

        localBrowserClient = new LocalBrowserClient(this);
        setWebViewClient(localBrowserClient);
        localBrowserChromeClient = new LocalBrowserChromeClient(this);
        setWebChromeClient(localBrowserChromeClient);
    }

    /**
     * 注册 Bridge, 网页通过 window.local_telvolio_obj 调用
     */
    @SuppressLint("JavascriptInterface")
    public void setBridge(Activity activity, WebViewJavaScripteCallback callback) {
        mJsCallback = callback;
        // The callback is kept so getUploadListener and getUploadCancelListener can check what
        // else it implements.
        addJavascriptInterface(new Bridge(activity, this, callback), "local_telvolio_obj");
    }

    /**
     * 注册 window.webToNavite, 网页传回分享信息
     */
    @SuppressLint("JavascriptInterface")
    public void setJsToNavite(Activity activity, final WebJsToNativeCallback callback) {
        // Only methods marked @JavascriptInterface are callable from the page; callback must not
        // be null when the page calls in.
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onWebShareInfo(String title, String content, String imageUrl) {
                callback.onWebShareInfo(title, content, imageUrl);
            }
        }, "webToNavite");
    }

    public LocalBrowserChromeClient getLocalBrowserChromeClient() {
        return localBrowserChromeClient;
    }

    public void setVideoFullView(FrameLayout videoFullView) {
        localBrowserChromeClient.setVideoFullView(videoFullView);
    }

    public void setVideoFullViewCallback(LocalBrowserChromeClient.VideoFullScreenCallback callback) {
        localBrowserChromeClient.setVideoFullScreenCallback(callback);
    }

    public void setBrowserLisetner(LocalBrowserClientListener listener) {
        localBrowserClient.setListener(listener);
    }

    public void setBrowserChromeClientListener(LocalChromeClientListener listener) {
        localBrowserChromeClient.setListener(listener);
    }

    public void setWebTouchLisetner(WebTouchLisetner listener) {
        mTouchListener = listener;
    }

    /**
     * Bridge 的宿主 (WebFragment) 同时处理上传选择
     */
    ChooserDialog.UploadListener getUploadListener() {
        // Null when the Bridge callback does not implement UploadListener, which makes
        // onShowFileChooser decline.
        return mJsCallback instanceof ChooserDialog.UploadListener ? (ChooserDialog.UploadListener) mJsCallback : null;
    }

    DialogInterface.OnCancelListener getUploadCancelListener() {
        return mJsCallback instanceof DialogInterface.OnCancelListener ? (DialogInterface.OnCancelListener) mJsCallback : null;
    }

    @Override
    public void loadUrl(String url) {
        // 过滤列表中的网站不加载
        if (LocalBrowserClient.isFilteredUrl(url)) {
            // A filtered host is dropped silently, with no error callback.
            return;
        }
        super.loadUrl(url);
    }

    /**
     * 执行一段 javascript: 脚本
     */
    public void postJs(String script) {
        // A null script is ignored; "alert(1)" becomes "javascript:alert(1)". A javascript: URL
        // has no host, so loadUrl's filter never blocks it.
        if (script == null) return;
        String js = script.trim();
        if (!js.startsWith("javascript:")) {
            js = "javascript:" + js;
        }
        loadUrl(js);
    }

    /**
     * @param useCache false 时下次加载不读缓存 (下拉刷新)
     */
    public void cacheControl(boolean useCache) {
        // LOAD_NO_CACHE stays in force until called again with true.
        getSettings().setCacheMode(useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mTouchListener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates keep dy independent of where the view itself sits.
                    mDownY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Positive dy means the finger moved down, e.g. down at 300 and move at 420
                    // gives 120.
                    mTouchListener.onTouchMoveWithCancel(event.getRawY() - mDownY, false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mTouchListener.onTouchMoveWithCancel(event.getRawY() - mDownY, true);
                    break;
            }
        }
        // The event always reaches WebView, so tracking never consumes touches.
        return super.dispatchTouchEvent(event);
    }

    /**
     * 清除 WebView 缓存目录
     *
     * @param flag 0 缓存, 1 数据
     * @return 删除的文件数
     */
    public static int clearCacheFolder(Context context, int flag) {
        // Any flag other than 0 or 1 deletes nothing and returns 0.
        int deleted = 0;
        if (flag == 0) {
            deleted += deleteFolder(context.getCacheDir());
        } else if (flag == 1) {
            // 系统 WebView 和 X5 的数据目录
            String[] names = {"app_webview", "app_x5webview"};
            for (String name : names) {
                // Each missing folder adds 0.
                deleted += deleteFolder(new File(context.getDataDir(), name));
            }
        }
        return deleted;
    }

    // 删除目录下的内容, 保留目录本身
    private static int deleteFolder(File dir) {
        int deleted = 0;
        // A missing path, a plain file or an unlistable folder counts as 0.
        if (dir == null || !dir.isDirectory()) return 0;
        File[] children = dir.listFiles();
        if (children == null) return 0;
        // Contents are removed before each subfolder itself so the subfolder is empty when
        // deleted; the top folder is kept.
        for (File child : children) {
            if (child.isDirectory()) {
                deleted += deleteFolder(child);
            }
            // Subfolders count too, e.g. one subfolder holding 2 files gives 3.
            if (child.delete()) {
                deleted++;
            }
        }
        return deleted;
    }
}
