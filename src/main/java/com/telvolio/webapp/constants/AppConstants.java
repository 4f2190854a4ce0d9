/*
 * Process-wide static fields shared between components. Most are callback names that the web page
 * supplies: they are stored when a request starts and read when its result arrives, and each new
 * request overwrites the previous name, as WechatComponent.openXCX does with jsCallbackMethod.
 * Nothing here is synchronized or reset automatically.
 */
package com.telvolio.webapp.constants;

import android.os.Environment;

/**
 * 全局变量：缓存目录、版权信息和网页传来的回调名
 */
public class AppConstants {

    // 缓存目录 (MainApplication 设置)
    public static String cachePath;
    // 图片下载目录
    public static String downloadDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath();

    // 版权栏
    public static String copyrightText = "© telvolio";
    public static String copyrightUrl = "";

    // 公告页
    public static String noticeTitle;
    public static String noticeUrl;

    // 联系人
    public static String addContactJson;
    public static String addContactCallback;
    public static String readContactsCallback;
    public static String pickContactCallback;

    // 手机信息 (申请权限后回调)
    public static String phoneInfoCallback;

    // 网络变化
    public static String netTypeCallback = "";

    // 扫码：1 应用发起, 0 网页发起
    public static int scanMode = 1;
    public static String scanData;
    // "0" 结果交给网页回调
    public static String scanResultMode = "0";

    // "1" 不处理音频焦点 (网页的 audioBackstage: 音频在后台继续)
    public static String audioFocusMode = "0";

    // 推送
    public static String pushCallback;
    public static String tagCallbackMethod;

    // 分享音乐、视频等的回调
    public static String jsCallbackMethod;

    public static String stateBarHideFlag;
    // 正在播放的视频
    public static String playingVideoUrl;
}
