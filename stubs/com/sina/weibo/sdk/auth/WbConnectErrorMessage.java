package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo SDK's WbConnectErrorMessage (the served SDK needs native libraries the JVM cannot load).
 */
public class WbConnectErrorMessage {

    private final String mErrorCode;
    private final String mErrorMessage;

    public WbConnectErrorMessage(String errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
