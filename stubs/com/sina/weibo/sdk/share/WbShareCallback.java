package com.sina.weibo.sdk.share;

/**
 * Stand-in for the Weibo SDK's WbShareCallback (the served SDK needs native libraries the JVM cannot load).
 */
public interface WbShareCallback {

    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
