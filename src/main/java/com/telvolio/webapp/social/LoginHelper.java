package com.telvolio.webapp.social;

import android.app.Activity;
import android.content.Context;

import com.telvolio.webapp.component.LoginListener;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.component.qq.TencentComponent;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.modes.SHARE_MEDIA;

import java.util.Map;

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
        instance.mContext = context;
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

    public void onLoginError(String error) {
        ((LoginListener) mContext).loginError(error);
    }
}
