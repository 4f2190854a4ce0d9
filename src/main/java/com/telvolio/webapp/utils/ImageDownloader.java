/*
 * Downloads images over HTTP(S) to local files, starting a new background thread for each public
 * call. All three entry points use save, which returns the absolute path or an empty string; they
 * differ in where the file goes and how the result is reported. Callbacks run on the worker
 * thread, so callers must switch to the main thread before touching views.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.telvolio.webapp.constants.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片下载 (后台线程), 结果通过 DownloadCallback 返回 (回调在后台线程)
 */
public class ImageDownloader {

    public interface DownloadCallback {
        /**
         * 单张图片的本地路径, 失败时为 ""
         */
        void getDownPath(String path);

        /**
         * 多张图片中下载成功的本地路径
         */
        void onDownPath(List<String> paths);
    }

    /**
     * 保存图片到 sd 卡的应用目录; 失败时提示, 不回调
     */
    public static void download(final Context context, final String url, final DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The folder is the package name under the external storage root, and the file
                // name comes from the URL's last path segment.
                File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
                String path = save(url, dir, fileNameOf(url));
                // On failure only the toast is shown and callback is not called, so a caller
                // waiting on getDownPath hears nothing.
                if (TextUtils.isEmpty(path)) {
                    AppUtils.showToast(context, "图片保存失败");
                } else {
                    callback.getDownPath(path);
                }
            }
        }).start();
    }

    public static void downloadImages(final String[] urls, final String dir, final DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> paths = new ArrayList<>();
                for (int i = 0; i < urls.length; i++) {
                    // The index prefix keeps names apart when URLs share a last segment; for
                    // example, two URLs ending in a.png give 0_a.png and 1_a.png.
                    String path = save(urls[i], dirOf(dir), i + "_" + fileNameOf(urls[i]));
                    if (!TextUtils.isEmpty(path)) {
                        paths.add(path);
                    }
                }
                // Failed URLs are dropped, so paths can be shorter than urls and its positions no
                // longer match the input; the callback still fires once, with an empty list if
                // everything failed.
                callback.onDownPath(paths);
            }
        }).start();
    }

    public static void downloadImage(final String url, final String dir, final String fileName,
                                     final DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unlike download, the callback also runs on failure and then receives the empty
                // string.
                callback.getDownPath(save(url, dirOf(dir), fileName));
            }
        }).start();
    }

    private static File dirOf(String dir) {
        return new File(TextUtils.isEmpty(dir) ? AppConstants.cachePath : dir);
    }

    private static String fileNameOf(String url) {
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        // A segment with no dot, e.g. "image" from .../image?id=3, is replaced by the current time
        // in milliseconds plus .png.
        if (TextUtils.isEmpty(name) || !name.contains(".")) {
            name = System.currentTimeMillis() + ".png";
        }
        return name;
    }

    /**
     * 下载 http(s) 文件到 dir/fileName, 返回路径; data: 等其他地址或失败返回 ""
     */
    public static String save(String url, File dir, String fileName) {
        // Only http and https are fetched; anything else returns empty before the disk is touched.
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return "";
        }
        HttpURLConnection conn = null;
        File file = new File(dir, fileName);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            // Any status other than 200 returns empty before the file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8 * 1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // Both streams close even if the copy throws, and the exception then reaches the
                // catch below.
                out.close();
                in.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partly written file so a failed download leaves nothing behind; finally
            // still disconnects.
            file.delete();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
