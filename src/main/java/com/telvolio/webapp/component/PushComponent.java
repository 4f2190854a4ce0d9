/*
 * Wraps three push services behind static calls and reports their results by local broadcast
 * rather than by return value. Tag results go out under JPUSH_TAG_ACTION with the extras callback
 * and result. The Xiaomi registration id goes out under MI_ACTION, and the Huawei token under
 * HW_ACTION. setJPushTagResult runs a named page callback in a browser view. hwInit must run
 * before hwGetToken, because the token thread reads the stored context.
 */
package com.telvolio.webapp.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.constants.AppConstants;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.HandlerHolder;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * 推送: 极光、小米、华为; token 与标签结果以本地广播交给网页 (WebFragment)
 */
public class PushComponent {

    public static final String JPUSH_TAG_ACTION = "com.com.jsyh.pushlibrary.jpush.setTag";
    public static final String MI_ACTION = "com.telvolio.webapp.activity.MainActivity.Mi";
    public static final String HW_ACTION = "hw_push_callback";

    /**
     * Holds the application context rather than the Activity passed to hwInit; it stays null until
     * hwInit runs.
     */
    private static Context hwContext;

    public static void stopJpush(Context context) {
        JPushInterface.stopPush(context);
    }

    /**
     * pushSetting 与通知图标用于推送 SDK 显示的通知
     */
    public static void jpushInt(Context context, String pushSetting, int iconId, int largeIconId) {
        JPushInterface.init(context);
    }

    public static void jpushSetTag(final Context context, Set<String> tags, final String callback) {
        JPushInterface.setTags(context, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                // responseCode 0 counts as success; any other code is sent as failure.
                sendTagResult(context, callback, responseCode == 0);
            }
        });
    }

    /**
     * 标签结果: 网页收到 "1" 成功, "0" 失败
     */
    private static void sendTagResult(Context context, String callback, boolean success) {
        Intent intent = new Intent(JPUSH_TAG_ACTION);
        intent.putExtra("callback", callback);
        intent.putExtra("result", success ? "1" : "0");
        // Only receivers registered with LocalBroadcastManager in this process get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void setJPushTagResult(Context context, ViewGroup browser, String callback, String result) {
        // Without a callback name the page expects no reply, so nothing is posted.
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        // JavaScriptUtils builds the call from the callback name and result and runs it in the
        // given browser view.
        JavaScriptUtils.postJsInWebView(context, browser, JavaScriptUtils.geneciCallbackFunction(callback, result));
    }

    public static void registMiPush(Context context, String pushSetting, int iconId, int largeIconId) {
        // getRegId is read right after registerPush; the broadcast carries whatever id the SDK
        // holds at that moment.
        MiPushClient.registerPush(context, context.getString(R.string.mi_app_id), context.getString(R.string.mi_app_key));
        Intent intent = new Intent(MI_ACTION);
        intent.putExtra("code", MiPushClient.getRegId(context));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 订阅标签; 回调名 (AppConstants.tagCallbackMethod) 在调用之后才设置, 所以结果延后发出
     */
    public static void miSubscribeTag(final Context context, String tag) {
        MiPushClient.subscribe(context, tag, null);
        // Posting defers the broadcast until the caller has set AppConstants.tagCallbackMethod.
        // The result sent is always success ("1"), without waiting on the subscribe call.
        HandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                sendTagResult(context, AppConstants.tagCallbackMethod, true);
            }
        });
    }

    public static void hwInit(Activity activity) {
        hwContext = activity.getApplicationContext();
    }

    /**
     * 华为 token, 以 hw_push_callback 广播交给网页
     */
    public static void hwGetToken() {
        // Without hwInit there is no context for reading the app id or sending the broadcast, so
        // the call is dropped.
        if (hwContext == null) {
            return;
        }
        // getToken 会阻塞, 不能在主线程调用
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The app id is read from the manifest meta-data key and passed to getToken as
                    // a string.
                    int appId = AppUtils.getMetaDataInt(hwContext, "com.huawei.hms.client.appid", Integer.class);
                    String token = HmsInstanceId.getInstance(hwContext).getToken(String.valueOf(appId), "HCM");
                    Intent intent = new Intent(HW_ACTION);
                    intent.putExtra("token", token);
                    LocalBroadcastManager.getInstance(hwContext).sendBroadcast(intent);
                } catch (ApiException e) {
                    // A failure only writes a log line and sends no broadcast, so the page
                    // receives no token.
                    Log.e("PushComponent", "hw getToken failed: " + e.getMessage());
                }
            }
        }).start();
    }
}
