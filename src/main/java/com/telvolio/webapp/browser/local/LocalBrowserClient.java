/*
 * WebViewClient for LocalBrowser. Web-scheme URLs load in place unless their host is in
 * MainApplication.ipDao, and any other scheme is opened through an ACTION_VIEW intent. Listener
 * calls cover before-load, start, finish and main-frame errors. clearHistory is a one-shot flag
 * that empties history after the next finished page. The static helpers are also used by
 * LocalBrowser.loadUrl.
 */
package com.telvolio.webapp.browser.local;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.browser.listeners.LocalBrowserClientListener;

/**
 * LocalBrowser 的页面加载回调
 */
public class LocalBrowserClient extends WebViewClient {

    // 为 true 时在下一次页面加载完成后清除历史
    public boolean clearHistory;

    private LocalBrowser mBrowser;
    private LocalBrowserClientListener mListener;

    public LocalBrowserClient(LocalBrowser browser) {
        mBrowser = browser;
    }

    public void setListener(LocalBrowserClientListener listener) {
        mListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request variant defers to the string variant so both paths decide the same way.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mListener != null) {
            // Fires for every URL, before the filter and scheme decision.
            mListener.pageBeforeStartListeners(mBrowser, url);
        }
        if (isWebScheme(url)) {
            // 过滤列表中的网站不加载, 其余在本页面打开
            return isFilteredUrl(url);
        }
        // tel:, sms:, mailto: 等交给系统
        openBySystem(view.getContext(), url);
        // True means WebView does not load the URL itself.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mListener != null) {
            mListener.pageStartedListener(mBrowser, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The flag resets first, so history is cleared only once.
        if (clearHistory) {
            clearHistory = false;
            view.clearHistory();
        }
        if (mListener != null) {
            mListener.pageReadyListener(mBrowser, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only main-frame failures are reported; failed images or scripts are not.
        if (request.isForMainFrame() && mListener != null) {
            mListener.pageErrorListener(mBrowser, request.getUrl().toString(), error.getErrorCode());
        }
    }

    public static boolean isWebScheme(String url) {
        String scheme = Uri.parse(url).getScheme();
        // A URL with no scheme, such as a relative path, counts as web.
        if (scheme == null) return true;
        // Lowercasing lets "HTTPS" match.
        scheme = scheme.toLowerCase();
        return scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                || scheme.equals("about") || scheme.equals("data") || scheme.equals("javascript");
    }

    public static void openBySystem(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app to open the URL, the failure is only logged and the URL stays consumed.
            e.printStackTrace();
        }
    }

    /**
     * 网址的主机在过滤列表中
     */
    public static boolean isFilteredUrl(String url) {
        // A null URL or no loaded list filters nothing.
        if (url == null || MainApplication.ipDao == null) return false;
        String host = Uri.parse(url).getHost();
        // A URL with no host, such as javascript: or data:, is never filtered.
        return host != null && MainApplication.ipDao.contains(host);
    }
}
