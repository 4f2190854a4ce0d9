/*
 * Classifies the active connection into a numeric code, then maps that code to a display name.
 * getNetworkType decides in order: no active or connected network, Wi-Fi, any other non-mobile
 * type as unknown, then the mobile subtype grouped into 2G, 3G or 4G. getNetworkName only
 * translates the code.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型: 0 无网络, 1 wifi, 2 2G, 3 3G, 4 4G, 5 未知
 */
public class NetworkUtils {

    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Types such as ethernet or bluetooth are neither Wi-Fi nor mobile and give 5.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 5;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN counts as 4G together with LTE; any mobile subtype not listed here gives 5.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            default:
                return 5;
        }
    }

    /**
     * 网络类型的名称, 与 JS getNetType 的返回值相同
     */
    public static String getNetworkName(Context context) {
        switch (getNetworkType(context)) {
            case 0:
                return "未连接";
            case 1:
                return "wifi";
            case 2:
                return "2G";
            case 3:
                return "3G";
            case 4:
                return "4G";
            // Code 5 and any other value both give the unknown-network name.
            default:
                return "未知网络";
        }
    }
}
