package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ connect SDK's Tencent (the SDK is not served). Login and shares are handed to the
 * QQ app's agent activity for results 11101 / 10103 / 10104; with no QQ app on the device the listener
 * gets an error, as the service answers there. A result Intent carries the reply JSON as "key_response".
 */
public class Tencent {

    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String AGENT_ACTIVITY = "com.tencent.open.agent.AgentActivity";

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        return start(activity, "action_login", params, REQUEST_LOGIN, listener) ? 0 : -1;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        start(activity, "action_share_qq", params, REQUEST_QQ_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, "action_share_qzone", params, REQUEST_QZONE_SHARE, listener);
    }

    private boolean start(Activity activity, String action, Bundle params, int requestCode, IUiListener listener) {
        if (!isQQInstalled(activity)) {
            listener.onError(new UiError(-1, "未安装QQ", null));
            return false;
        }
        Intent intent = new Intent().setClassName(QQ_PACKAGE, AGENT_ACTIVITY);
        intent.putExtra("key_action", action);
        intent.putExtra("key_params", params);
        intent.putExtra("appid", mAppId);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * Hands a 11101 / 10103 / 10104 result to the listener; false for any other request.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        String response = data.getStringExtra("key_response");
        try {
            listener.onComplete(response == null ? new JSONObject() : new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "返回数据错误", response));
        }
        return true;
    }
}
