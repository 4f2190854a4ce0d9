/*
 * Stand-in for android.support.v4.app.NotificationCompat (Android support library). Not the
 * library: Builder hands every call to android.app.Notification.Builder. From Android 8 a
 * notification needs a channel, so a default one is created and used.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {

    static final String DEFAULT_CHANNEL_ID = "default";

    public static class Builder {

        private final Notification.Builder mBuilder;

        public Builder(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The library Builder(Context) creates no channel; this stub creates one with
                // DEFAULT_CHANNEL_ID on Android 8 and later and builds on it, so notifications can
                // post without the caller making a channel.
                if (manager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                    manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID,
                            "通知", NotificationManager.IMPORTANCE_DEFAULT));
                }
                mBuilder = new Notification.Builder(context, DEFAULT_CHANNEL_ID);
            } else {
                mBuilder = new Notification.Builder(context);
            }
        }

        public Builder setContentTitle(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mBuilder.setContentText(text);
            return this;
        }

        public Builder setProgress(int max, int progress, boolean indeterminate) {
            mBuilder.setProgress(max, progress, indeterminate);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        public Builder setWhen(long when) {
            mBuilder.setWhen(when);
            return this;
        }

        public Builder setPriority(int priority) {
            mBuilder.setPriority(priority);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            mBuilder.setOngoing(ongoing);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            mBuilder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        public Notification build() {
            return mBuilder.build();
        }
    }
}
