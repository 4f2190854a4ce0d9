package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo SDK's WbAuthListener (the served SDK needs native libraries the JVM cannot load).
 */
public interface WbAuthListener {

    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
