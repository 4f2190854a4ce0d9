/*
 * Platforms for sharing and login; PhotoResultHandler maps each one to a label and a share path.
 */
package com.telvolio.webapp.modes;

/**
 * 分享和登录的平台
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_TIMELINE,
    QQ,
    QZONE,
    SINA,
    BROWSER,
    COPY
}
