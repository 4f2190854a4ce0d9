/*
 * Page-load events from LocalBrowserClient: before a URL is handled, page start, page finish, and
 * main-frame errors with their code.
 */
package com.telvolio.webapp.browser.listeners;

import android.graphics.Bitmap;

import com.telvolio.webapp.browser.local.LocalBrowser;

/**
 * 系统 WebView 页面加载状态
 */
public interface LocalBrowserClientListener {
    void pageErrorListener(LocalBrowser browser, String url, int errorCode);

    void pageReadyListener(LocalBrowser browser, String url);

    void pageStartedListener(LocalBrowser browser, String url, Bitmap favicon);

    void pageBeforeStartListeners(LocalBrowser browser, String url);
}
