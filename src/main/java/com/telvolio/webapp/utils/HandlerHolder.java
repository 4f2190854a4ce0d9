/*
 * Lazily creates one Handler bound to the main looper and gives every caller that instance;
 * synchronized so racing first calls create only one.
 */
package com.telvolio.webapp.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler
 */
public class HandlerHolder {

    private static Handler sHandler;

    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }
}
