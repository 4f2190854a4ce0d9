package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Xiaomi push's MiPushClient (push service, not served). No server is reached: registerPush
 * gives the device a local registration id (kept across runs) and subscribe keeps the topics on the device.
 */
public class MiPushClient {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush_standin", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        if (prefs(context).getString("regId", null) == null) {
            prefs(context).edit().putString("regId", UUID.randomUUID().toString()).apply();
        }
    }

    /**
     * null until registerPush has run.
     */
    public static String getRegId(Context context) {
        return prefs(context).getString("regId", null);
    }

    public static void subscribe(Context context, String topic, String category) {
        Set<String> topics = new HashSet<>(prefs(context).getStringSet("topics", new HashSet<String>()));
        topics.add(topic);
        prefs(context).edit().putStringSet("topics", topics).apply();
    }
}
