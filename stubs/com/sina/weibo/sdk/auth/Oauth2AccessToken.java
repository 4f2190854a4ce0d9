package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/**
 * Stand-in for the Weibo SDK's Oauth2AccessToken (the served SDK needs native libraries the JVM cannot load).
 */
public class Oauth2AccessToken {

    private final String mToken;
    private final String mUid;
    private final String mRefreshToken;

    public Oauth2AccessToken(Bundle bundle) {
        mToken = bundle.getString("access_token");
        mUid = bundle.getString("uid");
        mRefreshToken = bundle.getString("refresh_token");
    }

    public String getToken() {
        return mToken;
    }

    public String getUid() {
        return mUid;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public boolean isSessionValid() {
        return mToken != null && mToken.length() > 0;
    }
}
