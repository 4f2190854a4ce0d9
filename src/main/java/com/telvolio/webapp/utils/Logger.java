/*
 * Thin wrappers over android.util.Log at debug, error, verbose and info levels, mostly under a
 * fixed tag; String.valueOf turns a null message into the text "null".
 */
package com.telvolio.webapp.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

    private static final String TAG = "momo";

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
