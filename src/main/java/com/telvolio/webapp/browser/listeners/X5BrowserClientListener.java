/*
 * X5Browser counterpart of LocalBrowserClientListener: before load, start, finish and error.
 */
package com.telvolio.webapp.browser.listeners;

import android.graphics.Bitmap;

import com.telvolio.webapp.browser.x5.X5Browser;

/**
 * X5 页面加载状态
 */
public interface X5BrowserClientListener {
    void pageErrorListener(X5Browser browser, String url, int errorCode);

    void pageReadyListener(X5Browser browser, String url);

    void pageStartedListener(X5Browser browser, String url, Bitmap favicon);

    void pageBeforeStartListeners(X5Browser browser, String url);
}
