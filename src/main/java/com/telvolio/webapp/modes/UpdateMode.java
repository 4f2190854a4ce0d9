/*
 * Update-check reply parsed from JSON: a code, a message and a Datas block with the force mode,
 * close flag, title, site, sign, version number and APK path.
 */
package com.telvolio.webapp.modes;

/**
 * 检查更新的返回 (json)
 */
public class UpdateMode {

    // 服务端返回的提示 (停用等)，只显示 msg
    public static final String ERROR_CODE = "400";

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
     * Read-only holder whose fields are filled by JSON parsing, as nothing here sets them.
     */
    public static class Datas {
        // "1" 强制更新, "0" 提示, "2" 或空 可选更新
        private String force;
        // 1 关闭应用
        private int close;
        private String title;
        private String site;
        private String sign;
        // 版本号
        private int v_no;
        // apk 下载地址
        private String path;

        public String getForce() {
            return force;
        }

        public int getClose() {
            return close;
        }

        public String getTitle() {
            return title;
        }

        public String getSite() {
            return site;
        }

        public String getSign() {
            return sign;
        }

        public int getV_no() {
            return v_no;
        }

        public String getPath() {
            return path;
        }
    }
}
