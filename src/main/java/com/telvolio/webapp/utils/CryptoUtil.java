package com.telvolio.webapp.utils;

/**
 * 配置解密。应用的配置由制作方加密, 这里不提供解密: decrypt 总是失败,
 * MainApplication 的 catch 会保留 AppConfig 的默认值。
 */
public class CryptoUtil {

    /**
     * Always throws whatever the input, so every caller must catch it and keep its own defaults.
     */
    public static String decrypt(String data) {
        throw new UnsupportedOperationException("no key");
    }
}
