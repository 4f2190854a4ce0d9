/*
 * Background check of the filtered IP list: it sends the local version to the configured URL, and
 * when the reply has a non-empty version that differs and an ips array, it replaces the stored
 * list and saves that version. It returns early without a URL or when AppUtils.getNetworkType
 * reports 0, and only logs network and JSON errors, with no retry.
 */
package com.telvolio.webapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.PreferenceUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * 更新过滤 ip 列表: 向 filterIpUrl 请求 (带本地版本 vno), 版本不同时替换数据库中的列表,
 * 并保存新版本 filter_vno。返回格式: {"vno":"2","ips":["host1","host2"]}
 */
public class UpdateFilterIpService extends IntentService {

    /**
     * Gson target whose field names match the reply keys vno and ips.
     */
    static class FilterIpResult {
        String vno;
        List<String> ips;
    }

    public UpdateFilterIpService() {
        super("UpdateFilterIpService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = AppConfig.getInstance(this).filterIpUrl;
        if (TextUtils.isEmpty(url) || AppUtils.getNetworkType(this) == 0) {
            return;
        }
        String vno = intent == null ? null : intent.getStringExtra("vno");
        if (TextUtils.isEmpty(vno)) {
            // A missing version counts as "0", so any server version other than "0" leads to a
            // replace.
            vno = "0";
        }
        try {
            Response<ResponseBody> response = MainApplication.getServerAPI().getFilterIp(url, vno).execute();
            if (!response.isSuccessful() || response.body() == null) {
                return;
            }
            FilterIpResult result = new Gson().fromJson(response.body().string(), FilterIpResult.class);
            // Equal versions mean no change; e.g. local "2" with reply "2" stops here, while reply
            // "3" goes on. An empty ips array still passes this check.
            if (result == null || result.ips == null || TextUtils.isEmpty(result.vno) || vno.equals(result.vno)) {
                return;
            }
            MainApplication.ipDao.replaceAll(result.ips);
            PreferenceUtils.put(this, "filter_vno", result.vno);
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        }
    }
}
