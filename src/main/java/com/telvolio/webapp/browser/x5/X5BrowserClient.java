/*
 * Forwards page-load events of one X5Browser to an optional listener and decides which navigations
 * stay in the view. Web links load in place unless the filter list matches them, and other schemes
 * go to the system. The public clearHistory flag lets callers wipe the back history once, after
 * the next page finishes.
 */
package com.telvolio.webapp.browser.x5;

import android.graphics.Bitmap;

import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.local.LocalBrowserClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * X5Browser 的页面加载回调
 */
public class X5BrowserClient extends WebViewClient {

    // 为 true 时在下一次页面加载完成后清除历史
    public boolean clearHistory;

    private X5Browser mBrowser;
    private X5BrowserClientListener mListener;

    public X5BrowserClient(X5Browser browser) {
        mBrowser = browser;
    }

    public void setListener(X5BrowserClientListener listener) {
        mListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The listener is told before routing, so it also sees filtered and external URLs.
        if (mListener != null) {
            mListener.pageBeforeStartListeners(mBrowser, url);
        }
        // Returning true stops the view from loading the URL; returning false lets the load
        // continue here.
        if (LocalBrowserClient.isWebScheme(url)) {
            // 过滤列表中的网站不加载, 其余在本页面打开
            return LocalBrowserClient.isFilteredUrl(url);
        }
        // tel:, sms:, mailto: 等交给系统
        LocalBrowserClient.openBySystem(view.getContext(), url);
        // The URL is handled outside the view, so the view must not try to load it.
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
        // The flag is reset before clearing, so it applies to one finished page only.
        if (clearHistory) {
            clearHistory = false;
            view.clearHistory();
        }
        if (mListener != null) {
            mListener.pageReadyListener(mBrowser, url);
        }
    }

    // 只有主页面出错时才会到这里
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (mListener != null) {
            mListener.pageErrorListener(mBrowser, failingUrl, errorCode);
        }
    }
}
