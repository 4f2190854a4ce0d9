package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK's WbShareHandler (the served SDK needs native libraries the JVM cannot load).
 * The message goes to the Weibo app's composer; the app answers by starting the caller again with
 * "_weibo_resp_errcode" (0 done, 1 cancelled, 2 failed), which doResultIntent reads.
 */
public class WbShareHandler {

    public static final String RESP_ERRCODE = "_weibo_resp_errcode";

    private final Activity mActivity;

    public WbShareHandler(Activity activity) {
        mActivity = activity;
    }

    public boolean registerApp() {
        return WbSdk.getAuthInfo() != null;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY");
        intent.setPackage(WbSdk.WEIBO_PACKAGE);
        if (message.textObject != null) {
            intent.putExtra("_weibo_message_text", message.textObject.text);
        }
        if (message.imageObject != null) {
            intent.putExtra("_weibo_message_image_path", message.imageObject.imagePath);
        }
        if (WbSdk.getAuthInfo() != null) {
            intent.putExtra("_weibo_appKey", WbSdk.getAuthInfo().getAppKey());
        }
        intent.putExtra("_weibo_appPackage", mActivity.getPackageName());
        mActivity.startActivity(intent);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(RESP_ERRCODE)) {
            return;
        }
        switch (intent.getIntExtra(RESP_ERRCODE, -1)) {
            case 0:
                callback.onWbShareSuccess();
                break;
            case 1:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
