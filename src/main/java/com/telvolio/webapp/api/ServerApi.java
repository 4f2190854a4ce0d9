package com.telvolio.webapp.api;

import com.telvolio.webapp.modes.UpdateMode;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 应用服务端接口; 地址都来自 AppConfig
 */
public interface ServerApi {

    /**
     * 检查更新 (updateApiUrl)
     */
    @GET
    Call<UpdateMode> checkUpdate(@Url String url);

    /**
     * 获取更新信息 (updateUrl)
     */
    @GET
    Call<UpdateMode> getUpdate(@Url String url, @Query("appKey") String appKey,
                               @Query("versionCode") String versionCode, @Query("url") String pageUrl);

    /**
     * 启动页广告 (adApiUrl), 返回 AdveMode 的 json
     */
    @GET
    Call<ResponseBody> getAdve(@Url String url);

    /**
     * 过滤 ip 列表 (filterIpUrl), vno 为本地列表的版本
     */
    @GET
    Call<ResponseBody> getFilterIp(@Url String url, @Query("vno") String vno);
}
