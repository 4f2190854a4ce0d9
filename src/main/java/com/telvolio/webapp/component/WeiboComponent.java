/*
 * Runs Weibo login and sharing through the Weibo SDK, with static state shared across calls. In
 * the login flow, login starts authorization and setLoginResult feeds the activity result back to
 * the same SsoHandler. Success is rebroadcast as LOGIN_ACTION, and handleLoginResult turns that
 * broadcast into one LoginHelper success, guarded by loginPending. In the share flow, share sends
 * the message through a WbShareHandler, and handleWeiboResponse later gives the returning intent
 * to that handler, whose outcome goes to PhotoResultHandler. Both flows call install first, which
 * stores the application context and registers the app key.
 */
package com.telvolio.webapp.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.manager.PhotoResultHandler;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.social.LoginHelper;
import com.telvolio.webapp.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 新浪微博登录与分享, 结果以本地广播回到网页
 */
public class WeiboComponent {

    public static final String LOGIN_ACTION = "weibo_login_callback";
    public static final String SHARE_ACTION = "weibo_share_callback";

    private static final String SCOPE = "all";

    private static Context appContext;
    /**
     * Static so setLoginResult reaches the handler that started authorization; each new login
     * replaces it.
     */
    private static SsoHandler ssoHandler;
    /**
     * Static so handleWeiboResponse reaches the handler that sent the message; each new share
     * replaces it.
     */
    private static WbShareHandler shareHandler;
    /**
     * 每个 WebFragment 都会收到登录广播, 只处理一次
     */
    private static boolean loginPending;

    private static void install(Activity activity, String appKey) {
        appContext = activity.getApplicationContext();
        // 回调页在微博开放平台配置
        WbSdk.install(activity, new AuthInfo(activity, appKey, "", SCOPE));
    }

    public static void login(Activity activity, String appKey) {
        install(activity, appKey);
        // Set before authorizing. onSuccess leaves it set for handleLoginResult to consume, while
        // cancel and failure clear it.
        loginPending = true;
        ssoHandler = new SsoHandler(activity);
        ssoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken token) {
                Intent intent = new Intent(LOGIN_ACTION);
                intent.putExtra("token", token.getToken());
                intent.putExtra("uid", token.getUid());
                intent.putExtra("refreshToken", token.getRefreshToken());
                // The tokens travel as extras; if several receivers call handleLoginResult,
                // loginPending lets only the first through.
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            }

            @Override
            public void cancel() {
                loginPending = false;
                LoginHelper.getInstance(activity).onLoginError("取消微博登录");
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                loginPending = false;
                LoginHelper.getInstance(activity).onLoginError("微博登录失败: " + errorMessage.getErrorMessage());
            }
        });
    }

    /**
     * MainActivity.onActivityResult: 微博客户端授权的结果
     */
    public static void setLoginResult(int requestCode, int resultCode, Intent intent) {
        if (ssoHandler != null) {
            // The result goes to the handler from the latest login; results arriving before any
            // login are ignored.
            ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
        }
    }

    /**
     * 登录广播 (weibo_login_callback) 收到后交给 MainActivity.loginSuccess
     */
    public static void handleLoginResult(MainActivity activity, String uid, String token, String refreshToken) {
        // Duplicate or stale broadcasts stop here. The flag is cleared before the data is built,
        // so a second receiver returns early.
        if (!loginPending) {
            return;
        }
        loginPending = false;
        // The raw token fields are passed on under the keys uid, access_token and refresh_token.
        Map<String, Object> data = new HashMap<>();
        data.put("uid", uid);
        data.put("access_token", token);
        data.put("refresh_token", refreshToken);
        LoginHelper.getInstance(activity).onLoginSuccess(SHARE_MEDIA.SINA, uid, data);
    }

    /**
     * @param type 0 图文链接, 1 本地图片
     */
    public static void share(Activity activity, String appKey, String title, String content, String targetUrl,
                             String imageUrl, int type) {
        // Without the Weibo app the share fails at once and reports SHARE_FAIL, before install or
        // any SDK call.
        if (!WbSdk.isWbInstall(activity)) {
            AppUtils.showToast(activity, "您还未安装微博客户端");
            PhotoResultHandler.notifyShareResult(activity, PhotoResultHandler.SHARE_FAIL);
            return;
        }
        install(activity, appKey);
        shareHandler = new WbShareHandler(activity);
        shareHandler.registerApp();
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        // Title, content and link are joined with spaces, e.g. "Hi", "Read" and link "x" give "Hi
        // Read x". An empty link adds nothing.
        textObject.text = title + " " + content + (TextUtils.isEmpty(targetUrl) ? "" : " " + targetUrl);
        message.textObject = textObject;
        // Only type 1 attaches an image, and imageUrl is used as a local file path; any other type
        // sends text only.
        if (type == 1) {
            ImageObject imageObject = new ImageObject();
            imageObject.imagePath = imageUrl;
            message.imageObject = imageObject;
        }
        shareHandler.shareMessage(message, false);
    }

    /**
     * MainActivity.onNewIntent: 微博客户端分享的结果
     */
    public static void handleWeiboResponse(Activity activity, Intent intent) {
        // Responses are ignored when no share has been started in this process.
        if (shareHandler == null) {
            return;
        }
        // Each SDK outcome maps to one PhotoResultHandler code.
        shareHandler.doResultIntent(intent, new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                PhotoResultHandler.notifyShareResult(activity, PhotoResultHandler.SHARE_OK);
            }

            @Override
            public void onWbShareCancel() {
                PhotoResultHandler.notifyShareResult(activity, PhotoResultHandler.SHARE_CANCEL);
            }

            @Override
            public void onWbShareFail() {
                PhotoResultHandler.notifyShareResult(activity, PhotoResultHandler.SHARE_FAIL);
            }
        });
    }
}
