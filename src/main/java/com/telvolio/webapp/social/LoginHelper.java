/*
 * Runs third-party login: one shared instance keeps the app keys, the page's forward URL and
 * JavaScript callback name, and the current context, which must be an Activity implementing
 * LoginListener. login picks the QQ, WeChat or Weibo path, and results reach that listener through
 * onLoginSuccess or onLoginError. For WeChat, wxLogin trades the authorization code for a token
 * JSON on a background thread and posts the outcome to HandlerHolder's handler.
 */
package com.telvolio.webapp.social;

import android.app.Activity;
import android.content.Context;

import com.telvolio.webapp.component.LoginListener;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.component.qq.TencentComponent;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.utils.HandlerHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 第三方登录: QQ、微信、新浪微博, 结果交给 Activity 的 LoginListener
 */
public class LoginHelper {

    private static LoginHelper instance;

    private Context mContext;
    private String mQqAppId;
    private String mWxAppId;
    private String mWxAppSecret;
    private String mSinaKey;
    private String mForwardUrl;
    private String mCallbackMethod;

    private LoginHelper() {
    }

    /**
     * 单例, context 为发起登录的 Activity
     */
    public static synchronized LoginHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LoginHelper();
        }
        // Each call replaces the context, so results go to the Activity that last asked for the
        // instance.
        instance.mContext = context;
        return instance;
    }

    /**
     * 微信的回应 (wxapi.WXEntryActivity) 用已有的单例, 不改变发起登录的 Activity
     */
    public static synchronized LoginHelper getInstance() {
        // Returns null if getInstance(Context) has never run.
        return instance;
    }

    /**
     * QQ 登录只用到 appId
     */
    public LoginHelper setQqKeys(String appId, String appSecret) {
        mQqAppId = appId;
        return this;
    }

    public LoginHelper setWxKeys(String appId, String appSecret) {
        mWxAppId = appId;
        mWxAppSecret = appSecret;
        return this;
    }

    public LoginHelper setSinaKey(String appKey) {
        mSinaKey = appKey;
        return this;
    }

    public void setForwardUrl(String forwardUrl) {
        mForwardUrl = forwardUrl;
    }

    public void setCallbackMethod(String callbackMethod) {
        mCallbackMethod = callbackMethod;
    }

    /**
     * @param platform QQ、WEIXIN, 其余按新浪微博处理
     */
    public void login(String platform) {
        // equalsIgnoreCase makes "qq" and "Qq" match; a null platform matches neither test and
        // falls through to Weibo.
        if ("QQ".equalsIgnoreCase(platform)) {
            TencentComponent.login((Activity) mContext, mQqAppId, this);
        } else if ("WEIXIN".equalsIgnoreCase(platform)) {
            new WechatComponent(mContext, mWxAppId, mWxAppSecret).login(this);
        } else {
            WeiboComponent.login((Activity) mContext, mSinaKey);
        }
    }

    /**
     * 登录成功: 跳转地址或js回调由 Activity 处理
     */
    public void onLoginSuccess(SHARE_MEDIA platform, String openId, Map<String, Object> data) {
        ((LoginListener) mContext).loginSuccess(0, mForwardUrl, mCallbackMethod, platform, openId, data);
    }

    /**
     * 登录成功, 平台返回的 JSON 全部交给页面, openid 为用户标识
     */
    public void onLoginSuccess(SHARE_MEDIA platform, JSONObject json) {
        // Copies every top-level key with its org.json value, so nested objects stay JSONObject;
        // e.g. {"openid":"abc","expires_in":7200} gives openId "abc" and a map holding both
        // entries.
        Map<String, Object> data = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            data.put(key, json.opt(key));
        }
        onLoginSuccess(platform, json.optString("openid"), data);
    }

    /**
     * 微信授权 code 换 openid、access_token, 换不到时登录失败
     */
    public void wxLogin(String code) {
        // Reads wxAccessTokenUrl through mContext, so a context must already be set.
        final String url = AppConfig.getInstance(mContext).wxAccessTokenUrl + "?appid=" + mWxAppId + "&secret=" + mWxAppSecret
                + "&code=" + code + "&grant_type=authorization_code";
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                // try-with-resources closes the response; IllegalArgumentException covers a URL
                // that OkHttp cannot parse.
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    json = new JSONObject(response.body().string());
                } catch (IOException | JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // Copied into a final local because the inner Runnable can only capture
                // effectively final variables.
                final JSONObject result = json;
                // The network call runs off the calling thread; the result check and listener call
                // run on HandlerHolder's handler.
                HandlerHolder.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A reply without openid, such as an error object, counts as failure, as
                        // does a network or parse error that leaves result null.
                        if (result == null || !result.has("openid")) {
                            onLoginError("微信登录失败");
                            return;
                        }
                        onLoginSuccess(SHARE_MEDIA.WEIXIN, result);
                    }
                });
            }
        }).start();
    }

    public void onLoginError(String error) {
        ((LoginListener) mContext).loginError(error);
    }
}
