/*
 * X5Browser counterpart of LocalChromeClientListener: progress and title.
 */
package com.telvolio.webapp.browser.listeners;

import com.telvolio.webapp.browser.x5.X5Browser;

/**
 * X5 进度和标题
 */
public interface X5ChromeClientListener {
    void pageProgressListener(X5Browser browser, int newProgress);

    void receivedTitleListener(X5Browser browser, String title);
}
