/*
 * Callbacks TexureviewVideo sends from its MediaPlayer, plus a seconds-left count while playing
 * and a report when no player could be set up.
 */
package com.telvolio.webapp.video;

import android.media.MediaPlayer;

/**
 * TexureviewVideo的播放回调(启动页视频广告)
 */
public interface VideoListener {

    void onPrepared(MediaPlayer mp);

    void onCompletion(MediaPlayer mp);

    void onError(MediaPlayer mp, int what, int extra);

    void onBufferingUpdate(MediaPlayer mp, int percent);

    // 播放中每秒一次,剩余秒数
    void onProgress(int progress);

    // 播放器没能建立(文件缺失、无法读取)
    void initError();
}
