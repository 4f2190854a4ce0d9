package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

/**
 * Stand-in for Huawei HMS's HmsInstanceId (push service, not served). No server is reached: getToken
 * gives the device a local push token (kept across runs); it fails like HMS when no app id is given.
 */
public class HmsInstanceId {

    private final Context mContext;

    private HmsInstanceId(Context context) {
        mContext = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException("missing app id");
        }
        SharedPreferences prefs = mContext.getSharedPreferences("hms_standin", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
