/*
 * Reports the device maker's name as the Android build properties give it.
 */
package com.telvolio.webapp.utils;

import android.os.Build;

/**
 * 设备信息
 */
public class DeviceInfo {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
