/*
 * Login request from the page: platform, forward URL and callback name in public fields.
 */
package com.telvolio.webapp.modes;

/**
 * 第三方登录参数 (网页传来的 json)
 */
public class LoginItem {

    public String platform;
    public String forwardurl;
    public String callbackMethod;

    public String getPlatform() {
        return platform;
    }
}
