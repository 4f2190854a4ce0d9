package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/**
 * Stand-in for the Weibo SDK's SsoHandler (the served SDK needs native libraries the JVM cannot load).
 * The sign-in is handed to the Weibo app's SSO activity for result 32973; with no Weibo app on the device
 * the listener gets a failure. The result Intent carries "access_token", "uid", "refresh_token".
 */
public class SsoHandler {

    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    private final Activity mActivity;
    private WbAuthListener mListener;

    public SsoHandler(Activity activity) {
        mActivity = activity;
    }

    public void authorize(WbAuthListener listener) {
        mListener = listener;
        // With no Weibo app this stub reports failure, while the SDK's authorize falls back to web
        // sign-in.
        if (!WbSdk.isWbInstall(mActivity)) {
            listener.onFailure(new WbConnectErrorMessage("-1", "未安装微博客户端"));
            return;
        }
        AuthInfo authInfo = WbSdk.getAuthInfo();
        Intent intent = new Intent().setClassName(WbSdk.WEIBO_PACKAGE, "com.sina.weibo.SSOActivity");
        if (authInfo != null) {
            intent.putExtra("appKey", authInfo.getAppKey());
            intent.putExtra("redirectUri", authInfo.getRedirectUrl());
            intent.putExtra("scope", authInfo.getScope());
        }
        mActivity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || mListener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            mListener.cancel();
            return;
        }
        Bundle extras = data.getExtras() == null ? new Bundle() : data.getExtras();
        Oauth2AccessToken token = new Oauth2AccessToken(extras);
        if (token.isSessionValid()) {
            mListener.onSuccess(token);
        } else {
            mListener.onFailure(new WbConnectErrorMessage(extras.getString("error_code"), extras.getString("error")));
        }
    }
}
