/*
 * Sends WeChat OpenSDK requests for sharing, login, payment and launching mini programs through
 * one IWXAPI that is registered with the app id in the constructor. Each request path first checks
 * that WeChat is installed and shows a toast if it is not. Failures detected here are reported
 * directly: share failures to PhotoResultHandler, login failures to the LoginHelper, and payment
 * failures as a "-1" local broadcast on MainActivity.PAY_ACTION. Payment has two stages.
 * pay(mchId, ...) signs the order parameters and posts them to a server url on a background
 * thread. Back on the HandlerHolder handler, the returned JSON goes to pay(String), which builds
 * the PayReq.
 */
package com.telvolio.webapp.component.wx;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.constants.AppConstants;
import com.telvolio.webapp.manager.PhotoResultHandler;
import com.telvolio.webapp.social.LoginHelper;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.HandlerHolder;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 微信分享、登录、支付、打开小程序 (微信 OpenSDK); 登录、分享的回应由 wxapi.WXEntryActivity 接收,
 * 支付的回应由 wxapi.WXPayEntryActivity 接收
 */
public class WechatComponent {

    /**
     * Used for toasts and local broadcasts, so it must stay valid for as long as this component
     * sends requests.
     */
    private Context mContext;
    private String mAppId;
    /**
     * Created and registered once per instance, and every request below goes through it.
     */
    private IWXAPI mApi;

    /**
     * @param appSecret 只在用授权 code 换 access_token 时用到 (LoginHelper.wxLogin), 这里不用
     */
    public WechatComponent(Context context, String appId, String appSecret) {
        mContext = context;
        mAppId = appId;
        mApi = WXAPIFactory.createWXAPI(context, appId, true);
        mApi.registerApp(appId);
    }

    /**
     * appSecret is only forwarded, and the constructor does not keep it.
     */
    public static WechatComponent factory(Context context, String appId, String appSecret) {
        return new WechatComponent(context, appId, appSecret);
    }

    /**
     * Shows the toast and returns false when WeChat is missing. Callers still report their own
     * failure, so the user gets the toast plus the caller's result.
     */
    private boolean isInstalled() {
        if (!mApi.isWXAppInstalled()) {
            AppUtils.showToast(mContext, "您还未安装微信客户端");
            return false;
        }
        return true;
    }

    /**
     * @param type 0 图文链接 (无链接时为文字), 1 本地图片
     */
    public void share(boolean timeline, String title, String content, String targetUrl, String imageUrl, int type) {
        WXMediaMessage message = new WXMediaMessage();
        // Type 1 sends the local image file at imageUrl. Any other type with an empty or null
        // targetUrl sends the content as plain text; otherwise it sends a webpage link. For
        // example, type 0 with targetUrl "" gives WXTextObject(content). imageUrl is not used as a
        // thumbnail in the text or link case.
        if (type == 1) {
            WXImageObject imageObject = new WXImageObject();
            imageObject.imagePath = imageUrl;
            message.mediaObject = imageObject;
        } else if (TextUtils.isEmpty(targetUrl)) {
            message.mediaObject = new WXTextObject(content);
        } else {
            message.mediaObject = new WXWebpageObject(targetUrl);
        }
        // Title and description are set in all three cases, including the image and text messages.
        message.title = title;
        message.description = content;
        send(message, timeline, "share");
    }

    /**
     * @param platform WEIXIN 或 WEIXIN_TIMELINE
     */
    public void shareMusic(String platform, String title, String content, String targetUrl, String imageUrl, String musicUrl) {
        WXMusicObject musicObject = new WXMusicObject();
        // targetUrl becomes the music page link and musicUrl the data stream. imageUrl is not
        // used. Any platform other than "WEIXIN_TIMELINE" (matched ignoring case), including null,
        // goes to a chat session.
        musicObject.musicUrl = targetUrl;
        musicObject.musicDataUrl = musicUrl;
        WXMediaMessage message = new WXMediaMessage(musicObject);
        message.title = title;
        message.description = content;
        send(message, "WEIXIN_TIMELINE".equalsIgnoreCase(platform), "music");
    }

    public void shareVideo(String platform, String title, String content, String targetUrl, String imageUrl) {
        WXVideoObject videoObject = new WXVideoObject();
        // Only the video link and text are sent; imageUrl is not used.
        videoObject.videoUrl = targetUrl;
        WXMediaMessage message = new WXMediaMessage(videoObject);
        message.title = title;
        message.description = content;
        send(message, "WEIXIN_TIMELINE".equalsIgnoreCase(platform), "video");
    }

    private void send(WXMediaMessage message, boolean timeline, String type) {
        if (!isInstalled()) {
            PhotoResultHandler.notifyShareResult(mContext, PhotoResultHandler.SHARE_FAIL);
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is the type followed by the millisecond clock, e.g. "music" plus the
        // current time. Two sends of the same type in the same millisecond would share a tag.
        req.transaction = type + System.currentTimeMillis();
        req.message = message;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // A false return means the request never left the app, and only then is failure reported
        // here. Success and cancel are not reported from this class.
        if (!mApi.sendReq(req)) {
            PhotoResultHandler.notifyShareResult(mContext, PhotoResultHandler.SHARE_FAIL);
        }
    }

    public void login(LoginHelper loginHelper) {
        if (!isInstalled()) {
            loginHelper.onLoginError("您还未安装微信客户端");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is "login" plus the millisecond clock, so each request carries a different
        // value.
        req.state = "login" + System.currentTimeMillis();
        if (!mApi.sendReq(req)) {
            loginHelper.onLoginError("微信登录失败");
        }
    }

    /**
     * 统一下单: 把订单提交到 url, 返回的支付参数 (json) 交给 pay(String)
     */
    public void pay(String mchId, String body, String name, String price, final String url, String apiKey,
                    String notifyUrl, String attach) {
        if (!isInstalled()) {
            sendPayResult("-1");
            return;
        }
        // TreeMap keeps the keys sorted by name, which sign() relies on for its parameter order.
        // The signature is computed before "sign" is put, so it never signs itself.
        Map<String, String> params = new TreeMap<>();
        params.put("appid", mAppId);
        params.put("mch_id", mchId);
        params.put("body", body);
        params.put("name", name);
        params.put("total_fee", price);
        params.put("notify_url", notifyUrl);
        params.put("attach", attach);
        // A random UUID with its dashes removed gives a 32-character hex nonce for each order.
        params.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        params.put("sign", sign(params, apiKey));
        final FormBody.Builder form = new FormBody.Builder();
        // Null values are left out of the posted form. Note that sign() also skips empty strings.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        // The order request blocks, so it runs on its own thread, and the result is posted back
        // through HandlerHolder before the next SDK call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String order = null;
                try {
                    // A new OkHttpClient is built for each call. A malformed url makes
                    // Request.Builder throw IllegalArgumentException, which is handled like a
                    // network error; a non-success status simply leaves order null.
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute();
                    if (response.isSuccessful() && response.body() != null) {
                        order = response.body().string();
                    }
                    response.close();
                } catch (IOException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // The value is copied to a final local so that the posted Runnable can capture it.
                final String orderJson = order;
                HandlerHolder.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Null covers a network error, a bad url and a failed status, and all are
                        // reported as "-1". Any successful body is passed on as is; if it is not
                        // valid order JSON, pay(String) reports the format error.
                        if (orderJson == null) {
                            AppUtils.showToast(mContext, "下单失败");
                            sendPayResult("-1");
                        } else {
                            pay(orderJson);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 微信支付签名: 参数按名排序拼接, 加 key, MD5 后大写
     */
    private static String sign(Map<String, String> params, String apiKey) {
        // Null and empty values are skipped. For example, {appid=a, body=b, mch_id=m} with apiKey
        // k gives "appid=a&body=b&mch_id=m&key=k", and its MD5 is written as 32 uppercase hex
        // digits.
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        builder.append("key=").append(apiKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, this is thrown as an unchecked exception out of
            // pay(mchId, ...).
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param orderJson 支付参数: appid, partnerid, prepayid, noncestr, timestamp, package, sign
     */
    public void pay(String orderJson) {
        // Can be called directly with JSON that the page got from its own server, or by the first
        // pay after the order request succeeds.
        if (!isInstalled()) {
            sendPayResult("-1");
            return;
        }
        try {
            JSONObject json = new JSONObject(orderJson);
            PayReq req = new PayReq();
            // Only appid and package have fallbacks: this component's app id and "Sign=WXPay". The
            // other five fields are required, and any missing one throws JSONException.
            req.appId = json.optString("appid", mAppId);
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.optString("package", "Sign=WXPay");
            req.sign = json.getString("sign");
            if (!mApi.sendReq(req)) {
                sendPayResult("-1");
            }
        } catch (JSONException e) {
            AppUtils.showToast(mContext, "订单数据格式错误");
            sendPayResult("-1");
        }
    }

    /**
     * 支付结果交给网页 (MainActivity.PAY_ACTION), code 与微信 errCode 相同: 0 成功, -1 失败, -2 取消
     */
    private void sendPayResult(String code) {
        // The broadcast stays inside this process; the "code" extra is always a string, such as
        // "-1".
        Intent intent = new Intent(MainActivity.PAY_ACTION);
        intent.putExtra("code", code);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * @param appId 小程序原始id
     * @param type  0 正式版, 1 开发版, 2 体验版
     */
    public void openXCX(String appId, String path, int type, String callback) {
        // When WeChat is missing, only the toast from isInstalled appears; no callback is stored
        // and nothing else is reported.
        if (!isInstalled()) {
            return;
        }
        // The callback name goes into the shared global before sending and replaces any earlier
        // one. It stays set even if sendReq fails.
        AppConstants.jsCallbackMethod = callback;
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = appId;
        req.path = path;
        // The type is passed through unchecked, so values outside 0 to 2 reach the SDK as is.
        req.miniprogramType = type;
        if (!mApi.sendReq(req)) {
            AppUtils.showToast(mContext, "打开小程序失败");
        }
    }
}
