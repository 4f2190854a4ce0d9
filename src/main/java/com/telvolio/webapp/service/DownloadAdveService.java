/*
 * Fetches the launch ad description, downloads its image or video into the external cache
 * directory, and records the JSON and the local file path in preferences for the next launch. Each
 * start() runs once on the IntentService worker thread and returns quietly when there is no URL,
 * no external cache directory, a network type of 0, an unsuccessful reply or no ad source.
 */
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
import com.telvolio.webapp.utils.ImageDownloader;
import com.telvolio.webapp.utils.JsonParser;
import com.telvolio.webapp.utils.PreferenceUtils;

import java.io.File;
import java.io.IOException;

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
            // The file name comes from the last URL path segment; e.g. a source ending in
            // /promo.jpg is saved as adv_promo.jpg. With no segment, is_video 1 gives adv.mp4 and
            // anything else adv.png.
            String name = Uri.parse(src).getLastPathSegment();
            if (TextUtils.isEmpty(name)) {
                name = adve.getDatas().getIs_video() == 1 ? "adv.mp4" : "adv.png";
            }
            File file = new File(dir, "adv_" + name);
            String oldPath = (String) PreferenceUtils.get(this, "advName", "");
            // 同一个文件已下载过就不再下载
            if (!(file.getAbsolutePath().equals(oldPath) && file.exists())
                    && TextUtils.isEmpty(ImageDownloader.save(src, dir, file.getName()))) {
                return;
            }
            // Both keys are written only once the file is present or freshly saved, keeping the
            // JSON and the path in step.
            PreferenceUtils.put(this, "advObject", json);
            PreferenceUtils.put(this, "advName", file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
