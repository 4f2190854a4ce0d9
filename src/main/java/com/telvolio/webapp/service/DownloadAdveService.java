package com.telvolio.webapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.JsonParser;
import com.telvolio.webapp.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * 下载启动页广告: 向 adApiUrl 请求广告数据, 把图片或视频下载到外部缓存目录,
 * 保存 advObject (广告 json) 和 advName (本地文件路径), 下次启动时显示
 */
public class DownloadAdveService extends IntentService {

    public DownloadAdveService() {
        super("DownloadAdveService");
    }

    public static void start(Context context) {
        context.startService(new Intent(context, DownloadAdveService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String apiUrl = AppConfig.getInstance(this).adApiUrl;
        File dir = getExternalCacheDir();
        if (TextUtils.isEmpty(apiUrl) || dir == null || AppUtils.getNetworkType(this) == 0) {
            return;
        }
        try {
            Response<ResponseBody> response = MainApplication.getServerAPI().getAdve(apiUrl).execute();
            if (!response.isSuccessful() || response.body() == null) {
                return;
            }
            String json = response.body().string();
            AdveMode adve = JsonParser.parse(json);
            String src = adve.getDatas().getAd_src();
            if (TextUtils.isEmpty(src)) {
                return;
            }
            String name = Uri.parse(src).getLastPathSegment();
            if (TextUtils.isEmpty(name)) {
                name = adve.getDatas().getIs_video() == 1 ? "adv.mp4" : "adv.png";
            }
            File file = new File(dir, "adv_" + name);
            String oldPath = (String) PreferenceUtils.get(this, "advName", "");
            // 同一个文件已下载过就不再下载
            if (!(file.getAbsolutePath().equals(oldPath) && file.exists())) {
                download(src, file);
            }
            PreferenceUtils.put(this, "advObject", json);
            PreferenceUtils.put(this, "advName", file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void download(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("广告下载失败: " + conn.getResponseCode());
            }
            File temp = new File(file.getPath() + ".tmp");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8 * 1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!temp.renameTo(file)) {
                throw new IOException("广告保存失败");
            }
        } finally {
            conn.disconnect();
        }
    }
}
