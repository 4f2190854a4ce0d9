/*
 * Wraps the QQ Connect SDK for login and sharing. Both login and share create a Tencent instance
 * for the app id, store a new IUiListener in the shared static field (replacing any earlier one),
 * and then start the SDK flow. The host activity must later pass its onActivityResult data to
 * handleShareResult, which hands it to whichever listener was stored last. Login outcomes go to
 * the given LoginHelper; share outcomes go to PhotoResultHandler as SHARE_OK, SHARE_FAIL or
 * SHARE_CANCEL.
 */
package com.telvolio.webapp.component.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.telvolio.webapp.manager.PhotoResultHandler;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.social.LoginHelper;
import com.telvolio.webapp.utils.AppUtils;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ 登录与分享 (QQ互联)
 */
public class TencentComponent {

    /**
     * 当前登录或分享的回调, 结果在 onActivityResult (10103/10104/11101) 中交给它
     */
    private static IUiListener listener;

    public static void login(Activity activity, String appId, final LoginHelper loginHelper) {
        Tencent tencent = Tencent.createInstance(appId, activity);
        listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // The response is cast to JSONObject without a check, so the SDK must deliver a
                // JSON object here for the success path to work.
                loginHelper.onLoginSuccess(SHARE_MEDIA.QQ, (JSONObject) response);
            }

            @Override
            public void onError(UiError error) {
                // Errors and cancels both reach the LoginHelper through onLoginError and differ
                // only in the message text.
                loginHelper.onLoginError("QQ登录失败: " + error.errorMessage);
            }

            @Override
            public void onCancel() {
                loginHelper.onLoginError("取消QQ登录");
            }
        };
        tencent.login(activity, "all", listener);
    }

    /**
     * @param type 0 图文链接, 1 本地图片
     */
    public static void share(final Activity activity, String appId, boolean qzone, String title, String content,
                             String targetUrl, String imageUrl, int type) {
        Tencent tencent = Tencent.createInstance(appId, activity);
        Bundle params = new Bundle();
        // Only type 1 selects an image share, so any other value, such as 2, behaves like 0. In
        // the image branch, title, content and targetUrl are ignored and imageUrl is treated as a
        // local file path.
        if (type == 1) {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imageUrl);
        } else {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
            // The picture is optional for link shares. A null or empty imageUrl leaves the key
            // unset instead of storing an empty value.
            if (!TextUtils.isEmpty(imageUrl)) {
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
            }
        }
        listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                PhotoResultHandler.notifyShareResult(activity, PhotoResultHandler.SHARE_OK);
            }

            @Override
            public void onError(UiError error) {
                AppUtils.showToast(activity, error.errorMessage);
                PhotoResultHandler.notifyShareResult(activity, PhotoResultHandler.SHARE_FAIL);
            }

            @Override
            public void onCancel() {
                PhotoResultHandler.notifyShareResult(activity, PhotoResultHandler.SHARE_CANCEL);
            }
        };
        // The same bundle is used for both targets, so a Qzone share gets exactly the keys built
        // above.
        if (qzone) {
            tencent.shareToQzone(activity, params, listener);
        } else {
            tencent.shareToQQ(activity, params, listener);
        }
    }

    /**
     * Call this from the activity's onActivityResult after login or share. The activity argument
     * is not used; the result is routed only through the stored listener.
     */
    public static void handleShareResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }
}
