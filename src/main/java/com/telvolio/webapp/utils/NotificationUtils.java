/*
 * Reports whether the user lets this app post notifications, answering false when no
 * NotificationManager is available.
 */
package com.telvolio.webapp.utils;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 通知权限
 */
public class NotificationUtils {

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager != null && manager.areNotificationsEnabled();
    }
}
