/*
 * Progress and title updates from LocalBrowserChromeClient for a LocalBrowser.
 */
package com.telvolio.webapp.browser.listeners;

import com.telvolio.webapp.browser.local.LocalBrowser;

/**
 * 系统 WebView 进度和标题
 */
public interface LocalChromeClientListener {
    void pageProgressListener(LocalBrowser browser, int newProgress);

    void receivedTitleListener(LocalBrowser browser, String title);
}
