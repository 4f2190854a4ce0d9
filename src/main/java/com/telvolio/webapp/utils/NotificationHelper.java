/*
 * Shows and updates a single ongoing download notification. Calls must come in order:
 * showNotification first, because it creates the builder that updateProgress and showFinished
 * reuse, and before that both return doing nothing. Each update posts again under the current id,
 * so the system replaces the same notification instead of adding another.
 */
package com.telvolio.webapp.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * 文件下载的进度通知
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "download";

    private final Context mContext;
    private final NotificationManager mManager;
    private Notification.Builder mBuilder;
    private int mNotificationId;

    public NotificationHelper(Context context, int notificationId) {
        this.mContext = context;
        this.mNotificationId = notificationId;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel; creating the same low-importance channel
        // again on each construction only repeats an existing one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void showNotification(PendingIntent intent, int icon, String ticker, String title, String text,
                                 boolean sound, boolean vibrate, boolean lights, int id) {
        // The id given here replaces the constructor's, so later updates and the finish message
        // target this notification.
        mNotificationId = id;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            mBuilder = new Notification.Builder(mContext);
        }
        // Sound, vibration and lights are OR-ed into one defaults value; with all three false it
        // stays 0.
        int defaults = 0;
        if (sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (lights) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        // Ongoing with no auto-cancel keeps the user from dismissing the notification while the
        // download runs.
        mBuilder.setContentIntent(intent)
                .setSmallIcon(icon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setDefaults(defaults)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setAutoCancel(false);
        mManager.notify(mNotificationId, mBuilder.build());
    }

    public void updateProgress(int max, int progress, boolean indeterminate) {
        if (mBuilder == null) {
            return;
        }
        mBuilder.setProgress(max, progress, indeterminate);
        mManager.notify(mNotificationId, mBuilder.build());
    }

    public void showFinished(String text) {
        if (mBuilder == null) {
            return;
        }
        // Progress 0, 0, false removes the bar, and the notification can then be dismissed and
        // clears when tapped.
        mBuilder.setContentText(text)
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true);
        mManager.notify(mNotificationId, mBuilder.build());
    }
}
