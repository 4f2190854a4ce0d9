/*
 * Launch ad reply parsed from JSON: a code, a message and a Datas block describing one image or
 * video ad.
 */
package com.telvolio.webapp.modes;

/**
 * 启动页广告 (json)
 */
public class AdveMode {

    private String code;
    private String msg;
    private Datas datas;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Datas getDatas() {
        return datas;
    }

    /**
     * DownloadAdveService reads is_video to pick the fallback file extension and ad_src as the
     * download source.
     */
    public static class Datas {
        // 0 图片, 1 视频
        private int is_video;
        // 广告时长 (毫秒)
        private long ad_delay_time;
        // 点击广告打开的链接
        private String ad_url;
        // 图片或视频的地址
        private String ad_src;

        public int getIs_video() {
            return is_video;
        }

        public long getAd_delay_time() {
            return ad_delay_time;
        }

        public String getAd_url() {
            return ad_url;
        }

        public String getAd_src() {
            return ad_src;
        }
    }
}
