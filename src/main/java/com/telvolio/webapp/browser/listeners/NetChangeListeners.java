/*
 * Receives the current network type as a string.
 */
package com.telvolio.webapp.browser.listeners;

/**
 * 网络类型变化
 */
public interface NetChangeListeners {
    void onNetType(String netType);
}
