package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's ImageObject (the served SDK needs native libraries the JVM cannot load).
 */
public class ImageObject {

    public String imagePath;
}
