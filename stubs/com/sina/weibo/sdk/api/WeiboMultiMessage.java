package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's WeiboMultiMessage (the served SDK needs native libraries the JVM cannot load).
 */
public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
