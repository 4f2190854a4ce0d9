/*
 * Watches the media store for new images and, when the newest one looks like a fresh screenshot,
 * runs the page's JavaScript callback with its path in MainActivity's web view. The callback name
 * lives in one static field shared by all observers, so the latest registerObserver(activity,
 * callback) call decides which function every observer calls. Observers run on the main-thread
 * handler from HandlerHolder; the caller keeps the returned observer and passes it to
 * unregisterObserver to stop.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;

/**
 * 截屏监听: 相册新增截屏图片时, 把图片路径传给网页的回调函数
 */
public class ScreenshotUtils {

    /**
     * 网页的截屏回调函数名 (js screenshortLinstener 传入)
     */
    private static String sCallback;

    public static ContentObserver registerObserver(Activity activity, String callback) {
        sCallback = callback;
        return registerObserver(activity);
    }

    /**
     * Registering without a name keeps whatever callback was set before; if none was ever set,
     * changes are ignored.
     */
    public static ContentObserver registerObserver(final Activity activity) {
        ContentObserver observer = new ContentObserver(HandlerHolder.getHandler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                String path = findScreenshot(activity.getContentResolver());
                // Only MainActivity provides the web view, so other activities, or one that is
                // finishing, get no script.
                if (TextUtils.isEmpty(path) || TextUtils.isEmpty(sCallback)
                        || !(activity instanceof MainActivity) || activity.isFinishing()) {
                    return;
                }
                String script = JavaScriptUtils.geneciCallbackFunction(sCallback, path);
                JavaScriptUtils.postJsInWebView(activity,
                        ((MainActivity) activity).getWebFragment().getBrowser(), script);
            }
        };
        // true also reports changes to descendant URIs, such as rows for single new images.
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true, observer);
        return observer;
    }

    public static void unregisterObserver(ContentResolver resolver, ContentObserver observer) {
        resolver.unregisterContentObserver(observer);
    }

    /**
     * 最新一张图片若是 10 秒内的截屏, 返回其路径
     */
    private static String findScreenshot(ContentResolver resolver) {
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String path = cursor.getString(0);
            long addedSeconds = cursor.getLong(1);
            // The path must contain "screenshot" in any case, and DATE_ADDED, in seconds, must be
            // within 10 of now; for example, added at 1000 s passes when checked at 1008 s and
            // fails at 1011 s.
            if (path != null && path.toLowerCase().contains("screenshot")
                    && Math.abs(System.currentTimeMillis() / 1000 - addedSeconds) <= 10) {
                return path;
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
