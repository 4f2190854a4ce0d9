/*
 * Share request from the page: title, content, image URL, target URL, platform and callback name.
 */
package com.telvolio.webapp.modes;

/**
 * 分享内容 (网页传来的 json)
 */
public class ShareItem {

    public String title;
    public String content;
    public String imageurl;
    public String targetUrl;
    public String platform;
    public String callbackMethod;

    public ShareItem() {
    }

    /**
     * Leaves platform null, while the no-arg constructor leaves every field null.
     */
    public ShareItem(String title, String content, String imageurl, String targetUrl, String callbackMethod) {
        this.title = title;
        this.content = content;
        this.imageurl = imageurl;
        this.targetUrl = targetUrl;
        this.callbackMethod = callbackMethod;
    }
}
