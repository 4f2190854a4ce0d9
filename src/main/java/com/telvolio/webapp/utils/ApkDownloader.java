/*
 * Downloads a file over HTTP on a new thread, writes it to the given path and, on success only,
 * stores the given version string in preferences under updateVersionCode. start spawns the thread,
 * download does the transfer, and send reports status through an optional Handler, so results
 * arrive on that Handler's thread.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 更新包下载 (后台线程)。
 * 带 Handler 时发送消息 what: 1 开始, 2 进度 (arg1 = 0-100), 3 失败/取消, 4 完成;
 * 下载完成后保存版本号 updateVersionCode, 下次启动可直接安装。
 */
public class ApkDownloader {

    public ApkDownloader() {
    }

    public void start(Context context, String url, String path, String version) {
        start(context, url, path, version, null);
    }

    public void start(final Context context, final String url, final String path, final String version,
                      final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(handler, 1, 0);
                // The version is saved before message 4 is sent, so a receiver of 4 can already
                // read it.
                if (download(url, new File(path), handler)) {
                    PreferenceUtils.put(context, "updateVersionCode", version);
                    send(handler, 4, 100);
                } else {
                    send(handler, 3, 0);
                }
            }
        }).start();
    }

    private boolean download(String url, File file, Handler handler) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            // Any status other than 200 returns false before the target file is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength is -1 when the length is unknown; then no progress messages are
            // sent.
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8 * 1024];
                long count = 0;
                int lastProgress = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    count += len;
                    if (total > 0) {
                        // count is a long so count * 100 cannot overflow for large files; e.g.
                        // with total 1,000,000 bytes, progress is 0 after 8,192 bytes and nothing
                        // is sent, and 1 after 16,384.
                        int progress = (int) (count * 100 / total);
                        // Only rises are reported, one message per whole percent.
                        if (progress > lastProgress) {
                            lastProgress = progress;
                            send(handler, 2, progress);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed transfer deletes the partial file so it is not taken for a complete one.
            file.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void send(Handler handler, int what, int arg1) {
        if (handler != null) {
            handler.obtainMessage(what, arg1, 0).sendToTarget();
        }
    }
}
