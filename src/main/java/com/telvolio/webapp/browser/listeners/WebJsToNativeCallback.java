/*
 * Share title, text and image URL sent back by the page.
 */
package com.telvolio.webapp.browser.listeners;

/**
 * 网页通过 window.webToNavite 传回分享信息
 */
public interface WebJsToNativeCallback {
    void onWebShareInfo(String title, String content, String imageUrl);
}
