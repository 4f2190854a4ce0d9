/*
 * Builds and runs scripts in the page. geneciCallbackFunction wraps data in a quoted JavaScript
 * call, escaping characters that would end the string literal. postJsInWebView runs a script on
 * the main thread through LocalBrowser or X5Browser postJs. injectJSFile reads an asset,
 * Base64-encodes it and posts a script that decodes it into a new script element.
 */
package com.telvolio.webapp.browser;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;

import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.utils.HandlerHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 生成回调脚本并在网页中执行
 */
public class JavaScriptUtils {

    /**
     * 视频脚本: 让页面里的视频在页面内播放并显示控制条
     */
    public static String videoJS = "javascript:(function(){" +
            "var videos = document.getElementsByTagName('video');" +
            "for (var i = 0; i < videos.length; i++) {" +
            "videos[i].setAttribute('controls', 'controls');" +
            "videos[i].setAttribute('playsinline', 'true');" +
            "videos[i].setAttribute('webkit-playsinline', 'true');" +
            "videos[i].setAttribute('x5-playsinline', 'true');" +
            "}})()";

    /**
     * 生成 javascript:callback('data')
     *
     * @param callbackName 回调函数名, 可带 "()"
     * @param data         传给回调的参数
     */
    public static String geneciCallbackFunction(String callbackName, String data) {
        // A null name becomes "", giving "javascript:('...')"; example: "onPay()" with data "a'b"
        // gives "javascript:onPay('a\'b')".
        String name = callbackName == null ? "" : callbackName.trim();
        if (name.endsWith("()")) {
            name = name.substring(0, name.length() - 2);
        }
        return "javascript:" + name + "('" + escape(data) + "')";
    }

    private static String escape(String data) {
        if (data == null) return "";
        // Backslashes are doubled first so the backslashes added by later replacements are not
        // doubled again; U+2028 and U+2029 are escaped because they end a line inside a JavaScript
        // string literal.
        return data.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * 在 UI 线程执行脚本, browser 为 LocalBrowser 或 X5Browser
     */
    public static void postJsInWebView(Context context, final ViewGroup browser, final String script) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Any other ViewGroup is ignored and the script is dropped.
                if (browser instanceof LocalBrowser) {
                    ((LocalBrowser) browser).postJs(script);
                } else if (browser instanceof X5Browser) {
                    ((X5Browser) browser).postJs(script);
                }
            }
        };
        // On the main thread the script runs at once; from other threads it is posted through
        // HandlerHolder's handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            HandlerHolder.getHandler().post(task);
        }
    }

    /**
     * 读取 assets 中的脚本并注入网页
     */
    public static void injectJSFile(Context context, ViewGroup browser, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies the asset in 4096-byte chunks until read returns -1.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Base64 keeps the file's quotes and line breaks from breaking the script literal;
            // NO_WRAP avoids line breaks in the encoding.
            String encoded = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            // atob yields one character per byte; escape then decodeURIComponent turn the UTF-8
            // bytes back into text, so non-ASCII characters in the file survive.
            String script = "javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0) || document.documentElement;" +
                    "var script = document.createElement('script');" +
                    "script.type = 'text/javascript';" +
                    "script.innerHTML = decodeURIComponent(escape(window.atob('" + encoded + "')));" +
                    "parent.appendChild(script);" +
                    "})()";
            postJsInWebView(context, browser, script);
        } catch (IOException e) {
            // On a read failure nothing is injected.
            e.printStackTrace();
        } finally {
            // The stream is closed on success and failure.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
