package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for JPush's JPushInterface (push service, not served). No server is reached and no message
 * arrives; tags are kept on the device. setTags answers 0 while the push is started, else 6002 (timeout).
 */
public class JPushInterface {

    private static boolean sStarted;

    public static void init(Context context) {
        sStarted = true;
    }

    public static void stopPush(Context context) {
        sStarted = false;
    }

    public static void setTags(Context context, final Set<String> tags, final TagAliasCallback callback) {
        final int code = sStarted ? 0 : 6002;
        if (code == 0) {
            context.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).edit()
                    .putStringSet("tags", new HashSet<>(tags)).apply();
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, null, tags);
            }
        });
    }
}
