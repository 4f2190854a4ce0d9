package com.telvolio.webapp.component;

import com.telvolio.webapp.modes.SHARE_MEDIA;

import java.util.Map;

/**
 * 第三方登录结果, 由发起登录的 Activity 实现
 */
public interface LoginListener {

    /**
     * @param code       0 成功
     * @param callback   登录成功后跳转的地址
     * @param javascript 登录成功后回调的js函数
     * @param platform   登录平台
     * @param openId     平台用户id
     * @param data       平台返回的用户数据
     */
    void loginSuccess(int code, String callback, String javascript, SHARE_MEDIA platform, String openId, Map<String, Object> data);

    /**
     * Reports a failed login with a message text.
     */
    void loginError(String error);
}
