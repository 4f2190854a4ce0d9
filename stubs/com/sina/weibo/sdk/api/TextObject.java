package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's TextObject (the served SDK needs native libraries the JVM cannot load).
 */
public class TextObject {

    public String text;
}
