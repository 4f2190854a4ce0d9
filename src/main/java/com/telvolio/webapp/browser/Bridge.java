/*
 * Exposes native features to pages running in the app's web view: each @JavascriptInterface method
 * can be called from page script, checks its AppConfig feature switch, validates its string
 * arguments, and then acts directly, hands off to a helper, or posts an EventBus message for a
 * subscriber. Answers go back by building a call to a page-supplied JavaScript callback name and
 * posting it into the browser, which is either a LocalBrowser or an X5Browser as chosen by
 * AppUtils.isLocalWebview. Calls that finish later, such as permission requests, scanning, payment
 * and sharing, first park their callback name in a static or singleton field. View and window work
 * is posted through HandlerHolder's handler or webview.post, because page calls arrive on the
 * bridge thread. The host activity must also implement the listener interfaces that some methods
 * cast it to.
 */
package com.telvolio.webapp.browser;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jsyh.fingerpirnt.FingerprintChecker;
import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.listeners.ChangeBottomMenuListener;
import com.telvolio.webapp.browser.listeners.NetChangeListeners;
import com.telvolio.webapp.browser.listeners.PermissionListener;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.component.QRCodeComponent;
import com.telvolio.webapp.component.SportStepCommponent;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.constants.AppConstants;
import com.telvolio.webapp.manager.ActivityStack;
import com.telvolio.webapp.manager.PhotoResultHandler;
import com.telvolio.webapp.modes.AddContact;
import com.telvolio.webapp.modes.BottomMenuItemModel;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.PhoneInfoModel;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;
import com.telvolio.webapp.utils.ImageDownloader;
import com.telvolio.webapp.utils.Logger;
import com.telvolio.webapp.utils.NetBroadcastReceiver;
import com.telvolio.webapp.utils.NetworkUtils;
import com.telvolio.webapp.utils.NotificationUtils;
import com.telvolio.webapp.utils.PermissionHelper;
import com.telvolio.webapp.utils.PreferenceUtils;
import com.telvolio.webapp.utils.HandlerHolder;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.ThirdPartyHelper;
import com.tencent.smtt.sdk.TbsVideo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Apart from receiver, state a call must keep until later is written to AppConstants statics, the
 * AppConfig singleton or helper statics. Two bridge instances would therefore overwrite each
 * other's pending callbacks.
 */
public class Bridge {

    /**
     * Besides being used as an Activity, this is cast to ChangeBottomMenuListener,
     * PermissionListener, NetChangeListeners and MainActivity by different methods. The host must
     * implement each of them for the methods that need it.
     */
    public Activity context;
    /**
     * This is either a LocalBrowser or an X5Browser. Each method repeats the
     * AppUtils.isLocalWebview(context) test to pick the cast before calling getUrl,
     * getHitTestResult or postJs.
     */
    public ViewGroup webview;
    /**
     * One shared instance parses page JSON into ShareItem, LoginItem and BottomMenuItemModel, and
     * serialises PhoneInfoModel and AddContact.
     */
    private Gson gson = new Gson();

    /**
     * The connectivity receiver registered by openNetListen, or null when nothing is listening. It
     * is only read and changed inside posted runnables.
     */
    private NetBroadcastReceiver receiver;
    /**
     * Carries the UI changes a page asks for, such as orientation, bar colours, menus, refresh,
     * fingerprint and step count, which this class does not perform itself.
     */
    private WebViewJavaScripteCallback jsCallback;
    /**
     * The same activity as context, typed for setBottomMenu, which forwards parsed menu items to
     * it.
     */
    private ChangeBottomMenuListener bottomMenuListener;
    /**
     * The cast is made at construction, so a host that does not implement ChangeBottomMenuListener
     * fails here with ClassCastException rather than on a later call.
     */
    public Bridge(Activity context, ViewGroup webview, WebViewJavaScripteCallback webViewJavaScripteCallback) {
        this.context = context;
        this.webview = webview;
        jsCallback = webViewJavaScripteCallback;
        bottomMenuListener = (ChangeBottomMenuListener) context;
    }

    @JavascriptInterface
    public void test() {
    }

    @JavascriptInterface
    public void getDescription(String content) {
        // Stores the page's description in the AppConfig singleton. Nothing is returned to the
        // page.
        AppConfig.getInstance(context).setDescription(content);
    }

    @JavascriptInterface
    public void getCharset(String content) {
        // TextUtils.isEmpty also covers null, so a missing value becomes utf-8. A Content-Type
        // style value keeps only what follows charset=, e.g. "text/html; charset=GBK" becomes
        // "GBK". Any other text is stored unchanged.
        if (TextUtils.isEmpty(content)) {
            content = "utf-8";
        } else if (content.contains("charset=")) {
            content = content.substring(content.indexOf("charset=") + "charset=".length());
        }
        AppConfig.getInstance(context).setCharset(content);
    }

    /**
     * 注入完成后调用网页的 appFinishiLoad()
     */
    @JavascriptInterface
    public void injectOk() {
        // The generated call gets an empty data argument and is posted into whichever browser is
        // in use.
        String data = JavaScriptUtils.geneciCallbackFunction("appFinishiLoad()", "");
        JavaScriptUtils.postJsInWebView(context, webview, data);
    }

    @JavascriptInterface
    public void share(String data) {
        // Sharing is allowed when either the in-app share switch or the system share switch is on.
        // Only both off stops it.
        if (!AppConfig.getInstance(context).shareEnabled && !AppConfig.getInstance(context).systemShareEnabled) {
            Toast.makeText(context, R.string.share_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Malformed JSON makes fromJson throw, which the catch at the end turns into a
            // format-error toast. Content and title are required; targetUrl and imageurl are
            // passed on as given, even when empty.
            final ShareItem shareItem = gson.fromJson(data, ShareItem.class);
            if (shareItem.content == null || shareItem.content.equals("")) {
                AppUtils.showToast(context, "分享内容不能为空！");
                return;
            }
            if (shareItem.title == null || shareItem.title.equals("")) {
                AppUtils.showToast(context, "分享标题不能为空！");
                return;
            }

            // The share is deferred to HandlerHolder's handler instead of running on the bridge
            // thread that page calls arrive on.
            HandlerHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // A named platform is compared case-insensitively with each SHARE_MEDIA
                    // constant's toString. The first match shares with mode 0; if none matches,
                    // nothing is shared and no toast appears. With no platform,
                    // ThirdPartyHelper.share decides.
                    if (!TextUtils.isEmpty(shareItem.platform)) {
                        for (SHARE_MEDIA share_media : SHARE_MEDIA.values()) {
                            if (share_media.toString().equalsIgnoreCase(shareItem.platform)) {
                                PhotoResultHandler.getInstance(context).share(share_media, shareItem.title, shareItem.content, shareItem.targetUrl, shareItem.imageurl, 0, shareItem.callbackMethod);
                                break;
                            }
                        }

                    } else {
                        ThirdPartyHelper.share(context, shareItem, 0);
                    }
                }
            });
        } catch (Exception ex) {
            AppUtils.showToast(context, "分享数据格式错误！");
        }

    }

    @JavascriptInterface
    public void shareImage(String data) {
        // Uses the same share gate as share. Only imageurl is required; the parsed item goes out
        // as an EventBus message of type shareImage, so the actual share happens in whichever
        // subscriber handles that type.
        if (!AppConfig.getInstance(context).shareEnabled && !AppConfig.getInstance(context).systemShareEnabled) {
            AppUtils.showToast(context, context.getResources().getString(R.string.share_tip));
            return;
        }
        try {
            final ShareItem shareItem = gson.fromJson(data, ShareItem.class);
            if (shareItem.imageurl == null || shareItem.imageurl.equals("")) {
                AppUtils.showToast(context, "分享图片不能为空！");
                return;
            }
            EventBusMessage message = new EventBusMessage();
            message.type = "shareImage";
            message.setObject(shareItem);
            EventBus.getDefault().post(message);
        } catch (Exception ex) {
            AppUtils.showToast(context, "分享数据格式错误！");
        }

    }

    @JavascriptInterface
    public void shareCutImage(String data) {
        // The raw page string is not parsed here. It travels unchanged under the key data in a
        // shareCutImage message.
        if (!AppConfig.getInstance(context).shareEnabled && !AppConfig.getInstance(context).systemShareEnabled) {
            AppUtils.showToast(context, context.getResources().getString(R.string.share_tip));
            return;
        }
        EventBusMessage message = new EventBusMessage();
        Map map = new HashMap<>();
        message.type = "shareCutImage";
        map.put("data", data);
        message.setMapData(map);
        EventBus.getDefault().post(message);
    }

    @JavascriptInterface
    public void shareMultiImage(String[] images, final String description) {
        // Unlike the other share calls, only shareEnabled counts here; the system share switch
        // alone is not enough.
        if (!AppConfig.getInstance(context).shareEnabled) {
            AppUtils.showToast(context, "请先开启分享功能!");
            return;
        }
        // A null or empty array returns silently, without a toast.
        if (images == null || images.length < 1) {
            return;
        }
        // Images are downloaded into AppConstants.downloadDir. getDownPath only logs single paths;
        // the share is driven by onDownPath with the full list.
        ImageDownloader.downloadImages(images, AppConstants.downloadDir, new ImageDownloader.DownloadCallback() {
            @Override
            public void getDownPath(String filePath) {
                Logger.info(filePath);
            }

            @Override
            public void onDownPath(final List<String> filesPath) {
                // webview.post moves the toast and the share onto the view's thread. An empty list
                // means no image was obtained and ends with a download-failed toast.
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        if (filesPath.isEmpty()) {
                            AppUtils.showToast(context, "图片下载失败");
                        } else if (filesPath.size() < 1) {
                            AppUtils.showToast(context, "可支持分享图片必须大于1");
                        } else {
                            PhotoResultHandler.shareImages(context, description, filesPath);
                        }
                    }

                });
            }
        });
    }

    @JavascriptInterface
    public void shareImageByPlatform(final String platform, String data, final String callbackMethod) {
        // Uses the same gate as share.
        if (!AppConfig.getInstance(context).shareEnabled && !AppConfig.getInstance(context).systemShareEnabled) {
            Toast.makeText(context, R.string.share_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        // Platform, image address and callback name are all required. A missing one returns
        // without any feedback to the page.
        if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(data) || TextUtils.isEmpty(callbackMethod)) {
            return;
        }
        // The image is saved under the fixed name shareImae.png in the download directory. Here
        // the single-path callback drives the share, and the list callback is left empty.
        ImageDownloader.downloadImage(data, AppConstants.downloadDir,"shareImae.png", new ImageDownloader.DownloadCallback() {
            @Override
            public void getDownPath(final String path) {
                HandlerHolder.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty path is reported as a bad image address. Otherwise the platform
                        // is matched as in share, and the share is called with a blank title and
                        // content, no target URL, the local file as image and mode 1.
                        if (TextUtils.isEmpty(path)) {
                            AppUtils.showToast(context, "图片地址有误，请重新尝试！");
                        } else {
                            for (SHARE_MEDIA share_media : SHARE_MEDIA.values()) {
                                if (share_media.toString().equalsIgnoreCase(platform)) {
                                    PhotoResultHandler.getInstance(context).share(share_media, " ", "", null, path, 1, callbackMethod);
                                    break;
                                }
                            }
                        }
                    }

                });
            }

            @Override
            public void onDownPath(List<String> filePaths) {

            }
        });


    }

    @JavascriptInterface
    public void shareMusic(String platform, String title, String content, String targetUrl, String imageUrl, String musicUrl, String callbackMethod) {
        // A null or empty platform returns before anything else. Only shareEnabled is checked, not
        // the system share switch.
        if (TextUtils.isEmpty(platform)) return;
        if (!AppConfig.getInstance(context).shareEnabled) {
            Toast.makeText(context, R.string.share_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        // The callback name is stored in two static fields, so a second share call before the
        // first finishes replaces the pending name.
        AppConstants.jsCallbackMethod = callbackMethod;
        ThirdPartyHelper.callbackMethod = callbackMethod;
        // Any platform string containing WEIXIN, not only an exact match, is sent to a
        // WechatComponent. The component is built with factory from the app id and secret held in
        // string resources.
        if (platform.contains("WEIXIN")) {
            String appId = context.getResources().getString(R.string.WX_APP_ID);
            String appSecret = context.getResources().getString(R.string.WX_AppSecret);
            WechatComponent wechatComponent = WechatComponent.factory(context, appId, appSecret);
            wechatComponent.shareMusic(platform, title, content, targetUrl, imageUrl, musicUrl);
        }

        switch (platform) {
            case "QQ":


                break;
            case "QZONE":

                break;
            case "SINA":

                break;
        }
    }

    @JavascriptInterface
    public void shareVideo(String platform, String title, String content, String targetUrl, String imageUrl, String callbackMethod) {
        // Follows the same path as shareMusic, without the music URL.
        if (TextUtils.isEmpty(platform)) return;
        if (!AppConfig.getInstance(context).shareEnabled) {
            Toast.makeText(context, R.string.share_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        // The callback name is stored in the same two static fields as in shareMusic.
        AppConstants.jsCallbackMethod = callbackMethod;
        ThirdPartyHelper.callbackMethod = callbackMethod;
        // As in shareMusic, a substring match on WEIXIN selects the component.
        if (platform.contains("WEIXIN")) {
            String appId = context.getResources().getString(R.string.WX_APP_ID);
            String appSecret = context.getResources().getString(R.string.WX_AppSecret);
            WechatComponent wechatComponent = WechatComponent.factory(context, appId, appSecret);
            wechatComponent.shareVideo(platform, title, content, targetUrl, imageUrl);
        }
        switch (platform) {
            case "QQ":


                break;
            case "QZONE":

                break;
            case "SINA":

                break;
        }
    }

    @JavascriptInterface
    public void pay(String orderData, String paytype, String callBackMethod) {
        try {
            // Checks run in order: order data present, pay type present, then pay type exactly
            // WEIXIN or ALIPAY (case-sensitive, so "weixin" is rejected). Each failure shows its
            // own toast and stops.
            if (TextUtils.isEmpty(orderData)) {
                AppUtils.showToast(context, "订单数据不能为空!");
                return;
            }
            if (TextUtils.isEmpty(paytype)) {
                AppUtils.showToast(context, "请输入支付类型!");
                return;
            }
            if (!"WEIXIN".equals(paytype) && !"ALIPAY".equals(paytype)) {
                AppUtils.showToast(context, "未识别的支付类型!");
                return;
            }
            PayModel payModel = new PayModel(paytype, orderData, callBackMethod);
            if (payModel.getPaytype().equals("") || payModel.getPaytype() == null) {
                AppUtils.showToast(context, "支付类型不能为空！");
                return;
            }
            // A missing callback name stops the payment before ThirdPartyHelper.pay2 is reached.
            if (payModel.getCallbackMethod() == null || payModel.getCallbackMethod().equals("")) {
                AppUtils.showToast(context, "支付完成之后回调方法不能为空！");
                return;
            }
            // An exception from building the model or from pay2 itself lands in the catch below,
            // which prints the trace and shows a data-format toast.
            ThirdPartyHelper.pay2(context, webview, payModel);
        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showToast(context, "支付数据格式错误！");
        }
    }

    @JavascriptInterface
    public void wxPay(String recipe, String name, String url, String price, String attach, String callBackMethod) {
        // Needs payEnabled plus all three merchant settings in AppConfig: wxMchId, wxApiKey and
        // wxNotifyUrl. Any empty one stops the call with a toast.
        if (!AppConfig.getInstance(context).payEnabled) {
            Toast.makeText(context, "您未开启支付功能!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(AppConfig.getInstance(context).wxMchId) || TextUtils.isEmpty(AppConfig.getInstance(context).wxApiKey) || TextUtils.isEmpty(AppConfig.getInstance(context).wxNotifyUrl)) {
            Toast.makeText(context, "您的微信支付配置不完整!", Toast.LENGTH_SHORT).show();
            return;
        }
        String appId = context.getResources().getString(R.string.WX_APP_ID);
        String appSecret = context.getResources().getString(R.string.WX_AppSecret);

        // Here the component is created with new, while the share methods use
        // WechatComponent.factory.
        WechatComponent wechatComponent = new WechatComponent(context, appId, appSecret);
        // The callback name goes into a static field of MainActivity, so only one payment callback
        // can be pending at a time.
        MainActivity.jsCallbackMethod = callBackMethod;
        wechatComponent.pay(AppConfig.getInstance(context).wxMchId, recipe, name, price, url, AppConfig.getInstance(context).wxApiKey, AppConfig.getInstance(context).wxNotifyUrl, attach);
    }

    @JavascriptInterface
    public void login(String data) {
        try {
            final LoginItem loginItem = gson.fromJson(data, LoginItem.class);
            if (loginItem.platform == null || loginItem.platform.equals("")) {
                AppUtils.showToast(context, "登录平台不能为空！");
                return;
            }
            // A platform is required, and at least one of forwardurl and callbackMethod must be
            // set. For example, an empty forwardurl with callbackMethod "onLogin" passes; both
            // empty is refused.
            if ((loginItem.forwardurl == null || loginItem.forwardurl.equals("")) && (loginItem.callbackMethod == null || loginItem.callbackMethod.equals(""))) {
                AppUtils.showToast(context, "登录成功后跳转地址与登录成功后回调的js函数不能同时为空！");
                return;
            }
            // The login runs on HandlerHolder's handler. A JSON parse failure earlier in this
            // method is caught and reported as a login-data format error.
            HandlerHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ThirdPartyHelper.login(context, webview, loginItem);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showToast(context, "登录数据格式错误！");
        }

    }

    /**
     * 扫一扫
     *
     * @param args1 数据
     * @param args2 回调函数
     */
    @JavascriptInterface
    public void qrcoder(String args1, String args2) {
        if (!AppConfig.getInstance(context).qrCodeEnabled) {
            AppUtils.showToast(context, "您没有开通扫一扫功能哦!");
            return;
        }
        // The scan mode is reset to 0. scanData is replaced only when args1 is non-empty, so an
        // empty args1 leaves data from an earlier scan request in place.
        AppConstants.scanMode = 0;
        if (!TextUtils.isEmpty(args1)) AppConstants.scanData = args1;
        // The callback is kept in AppConfig.qrCallback and is also handed to openQrScanner.
        AppConfig.getInstance(context).qrCallback = args2;
        ThirdPartyHelper.openQrScanner(context, args2);
    }

    /**
     * 扫一扫
     *
     * @param args1 数据
     */
    @JavascriptInterface
    public void qrcoderWithCallback(String args1) {
        // Unlike qrcoder, this checks no feature switch and stores no callback; openQrScanner
        // receives null.
        AppConstants.scanMode = 0;
        if (!TextUtils.isEmpty(args1)) AppConstants.scanData = args1;
        ThirdPartyHelper.openQrScanner(context, null);
    }

    /**
     * 识别图片二维码
     *
     * @param args1 数据
     * @param args2 回调函数
     */
    @JavascriptInterface
    public void qrPhoto(String args1, String args2) {
        if (!AppConfig.getInstance(context).qrCodeEnabled) {
            AppUtils.showToast(context, "您没有开通扫一扫功能哦!");
            return;
        }
        // Scan mode and data are set the same way as in qrcoder.
        AppConstants.scanMode = 0;
        if (!TextUtils.isEmpty(args1)) {
            AppConstants.scanData = args1;
        }
        AppConfig.getInstance(context).qrCallback = args2;
        // Nothing is scanned in this method. It stores its state and starts a storage-permission
        // request with the host activity as PermissionListener and request code 10127.
        PermissionHelper permissionHelper = new PermissionHelper();
        permissionHelper.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, (PermissionListener) context, 10127);
    }

    @JavascriptInterface
    public void qrUrl(String args1, String args2, String args3) {
        if (!AppConfig.getInstance(context).qrCodeEnabled) {
            AppUtils.showToast(context, "您没有开通扫一扫功能哦!");
            return;
        }
        AppConstants.scanMode = 0;
        if (!TextUtils.isEmpty(args1)) AppConstants.scanData = args1;
        // Here the third argument is the callback, and args2 is handed to QRCodeComponent.image.
        AppConfig.getInstance(context).qrCallback = args3;
        QRCodeComponent.image(context, args2);
    }

    @JavascriptInterface
    public void cleanCache() {
        // Uses mode 0 of clearWebCache; cleanData uses mode 1 after also clearing stored
        // preferences.
        ThirdPartyHelper.clearWebCache(context, webview, 0);
    }

    @JavascriptInterface
    public void cleanData() {
        // Preferences are cleared first, then the web cache with mode 1.
        PreferenceUtils.clear(context);
        ThirdPartyHelper.clearWebCache(context, webview, 1);
    }

    @JavascriptInterface
    public String getBuild() {
        // The only bridge method that returns a value straight to the page; every other method is
        // void and answers, if at all, by posting a callback call.
        return context.getResources().getString(R.string.inside_version_code);
    }

    @JavascriptInterface
    public void setScreenOrientation(String args1) {
        // With the feature on, an empty value is ignored without a toast; the toast only appears
        // when the feature is off.
        if (AppConfig.getInstance(context).screenOrientationEnabled) {
            if (TextUtils.isEmpty(args1)) return;
            if (jsCallback != null) {
                jsCallback.onCreenOrientation(args1);
            }
        } else {
            AppUtils.showToast(context, "您没有开通此功能哦");
        }
    }

    @JavascriptInterface
    public void awakeOtherWebview(final String args1) {
        if (!AppConfig.getInstance(context).awakeOtherBrowserEnabled) {
            AppUtils.showToast(context, "您没有开通此功能哦");
            return;
        }
        // args1 is forwarded unchecked. Without a jsCallback, nothing happens and no toast is
        // shown.
        if (jsCallback != null) {
            jsCallback.onAwakeOtherBrowser(args1);

        }

    }

    @JavascriptInterface
    public void controllNavigateLayout(String args1, String args2) {
        // Both the navigation bar and its page control must be enabled.
        if (!AppConfig.getInstance(context).navigationBarEnabled || !AppConfig.getInstance(context).controlNavigateEnabled) {
            AppUtils.showToast(context, "您没有开通此功能哦");
            return;
        }
        if (jsCallback != null) {
            jsCallback.controlNavigatorLayout(args1, args2);

        }
    }

    @JavascriptInterface
    public void controlBottomTabLayout(String args1, String args2) {
        // Both the bottom menu and its page control must be enabled. The first argument passed on
        // is always true here.
        if (!AppConfig.getInstance(context).bottomMenuEnabled || !AppConfig.getInstance(context).controlBottomTabEnabled) {
            AppUtils.showToast(context, "您没有开通此功能哦");
            return;
        }
        if (jsCallback != null) {
            jsCallback.controlBottomTabLayout(true, args1, args2);
        }
    }

    @JavascriptInterface
    public void controlLeftMenuLayout(String args1) {
        // Both the left menu and its page control must be enabled.
        if (!AppConfig.getInstance(context).leftMenuEnabled || !AppConfig.getInstance(context).controlLeftMenuEnabled) {
            AppUtils.showToast(context, "您没有开通此功能哦");
            return;
        }
        if (jsCallback != null) {
            jsCallback.controlLeftMenuLayout(args1);
        }
    }

    @JavascriptInterface
    public void copyUrlToClipboard() {
        // getUrl is read inside webview.post so that the browser is queried on its own thread. The
        // cast follows the browser type, as elsewhere.
        if (AppUtils.isLocalWebview(context)) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.copyToClipboard(context, ((LocalBrowser) webview).getUrl());
                }
            });
        } else {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.copyToClipboard(context, ((X5Browser) webview).getUrl());
                }
            });
        }
        // The success toast appears immediately, before the posted copy has run.
        AppUtils.showToast(context, "复制成功!");
    }

    @JavascriptInterface
    public void copyText(String content) {
        // The content is copied as given. No feature switch guards this call.
        AppUtils.copyToClipboard(context, content);
    }

    @JavascriptInterface
    public void getDeviceIdentifier(final String callback) {
        if (!AppConfig.getInstance(context).deviceIdentifierEnabled) {
            AppUtils.showToast(context, "您没有开通此功能哦");
            return;
        }
        // The callback is saved before the permission check, so it is kept even when this call
        // only starts a permission request.
        AppConfig.getInstance(context).setDeviceIdCallback(callback);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // The preference permisson_phone_state records that the permission was asked for
            // before. If it is set and the system offers no rationale, a new request would
            // normally be denied without a prompt. A dialog therefore offers the app's settings
            // page instead.
            final String notice = (String) PreferenceUtils.get(context, "permisson_phone_state", "");
            if (!TextUtils.isEmpty(notice) && !ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.READ_PHONE_STATE)) {
                new AlertDialog.Builder(context)
                        .setMessage("需要您开启电话权限!")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                ((MainActivity) context).startActivityForResult(localIntent, 1400);
                            }
                        })
                        .create()
                        .show();
            } else {
                // On the first time through, the flag is written and the permission requested.
                // Later calls where a rationale is still shown request again without changing the
                // flag.
                if (TextUtils.isEmpty(notice)) PreferenceUtils.put(context, "permisson_phone_state", "1");
                //请求电话权限
                ActivityCompat.requestPermissions((MainActivity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, 140);
            }
        } else {
            // When the permission is already held, the device id goes to the callback at once.
            String jsScript = JavaScriptUtils.geneciCallbackFunction(callback, AppUtils.getDeviceId(context));
            JavaScriptUtils.postJsInWebView(context, webview, jsScript);
        }
    }

    @JavascriptInterface
    public void registerPushTag(String tags, String callback) {
        // Both the push switch and the push-tag switch must be on.
        if (!AppConfig.getInstance(context).pushTagEnabled || !AppConfig.getInstance(context).pushEnabled) {
            AppUtils.showToast(context, "您没有开通此功能！");
            return;
        }
        // Runs only if tags or the callback is non-empty; both empty return silently.
        if (!TextUtils.isEmpty(tags) || !TextUtils.isEmpty(callback)) {
            // Tags are split on commas, and String.split drops trailing empty strings, so "a,b,"
            // gives [a, b]. Empty tags give no tags and end in the add-a-tag toast below.
            String[] tag = TextUtils.isEmpty(tags) ? new String[0] : tags.split(",");
            if (tag.length < 0) return;
            TagPushModel tagPushModel;
            try {
                ArrayList<String> list = new ArrayList<>();
                for (String aTag : tag) {
                    list.add(aTag);
                }
                tagPushModel = new TagPushModel(list, callback);
                if (tagPushModel.getTag() == null || tagPushModel.getTag().size() == 0) {
                    AppUtils.showToast(context, "至少添加一个Tag");
                    return;
                }
                // A missing callback is only reported after the tag check has passed.
                if (TextUtils.isEmpty(tagPushModel.getCallbackMethod())) {
                    AppUtils.showToast(context, "请添加回调方法");
                    return;
                }
                // Any exception while building the model or setting tags is caught below and shown
                // as a data-format toast.
                ThirdPartyHelper.setPushTag(context, webview, tagPushModel);
            } catch (Exception ex) {
                AppUtils.showToast(context, "数据格式错误");
            }
        }
    }

    @JavascriptInterface
    public void getLocation(int type, String callback) {
        // With location disabled, the call is ignored without feedback.
        if (AppConfig.getInstance(context).locationEnabled) {
            EventBusMessage eventBusMessage = null;
            // A non-negative type, e.g. 0 or 2, posts get_location carrying that type. Any
            // negative value, e.g. -1, posts get_location_cancel instead. The callback name is the
            // message object in both cases.
            if (type >= 0) {
                eventBusMessage = EventBusMessage.Factory.factory("get_location", type);
            } else if (type < 0) {
                eventBusMessage = EventBusMessage.Factory.factory("get_location_cancel");
            }
            if (eventBusMessage != null) {
                eventBusMessage.setObject(callback);
                EventBus.getDefault().post(eventBusMessage);
            }
        }

    }

    @JavascriptInterface
    public void readImageUrl(String url) {
        // Each call appends the URL to AppConfig's image list. Empty or repeated URLs are not
        // filtered here.
        AppConfig.getInstance(context).getImageUrls().add(url);
    }

    @JavascriptInterface
    public void openImage(String jsImageUrl) {
        // The URL used comes from the browser's last hit-test result, read on HandlerHolder's
        // handler and taken only when that result is IMAGE_TYPE. Any other hit type leaves it
        // null, and jsCallback is not called.
        HandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                String imageUrl = null;
                if (AppUtils.isLocalWebview(context)) {
                    if (((LocalBrowser) webview).getHitTestResult().getType() == WebView.HitTestResult.IMAGE_TYPE) {
                        imageUrl = ((LocalBrowser) webview).getHitTestResult().getExtra();
                    }
                } else {
                    if (((X5Browser) webview).getHitTestResult().getType() == WebView.HitTestResult.IMAGE_TYPE) {
                        imageUrl = ((X5Browser) webview).getHitTestResult().getExtra();
                    }
                }
                if (!TextUtils.isEmpty(imageUrl)) jsCallback.onImageClick(imageUrl);
            }
        });

    }

    @JavascriptInterface
    public void ctrlNavLeftBtnFun(String title, String icon, String func) {
        // Ignored silently when the navigation bar is off; the same holds for ctrlNavRightBtnFun.
        if (AppConfig.getInstance(context).navigationBarEnabled) {
            jsCallback.controlNavLeftMenu(title, icon, func);
        }
    }

    @JavascriptInterface
    public void ctrlNavRightBtnFun(String title, String icon, String func) {
        if (AppConfig.getInstance(context).navigationBarEnabled) {
            jsCallback.controlNavRightMenu(title, icon, func);
        }
    }

    @JavascriptInterface
    public void fingerprint(String callback) {
        // Only the callback name is forwarded; the fingerprint check and its answer are left to
        // jsCallback.
        if (AppConfig.getInstance(context).fingerprintEnabled) {
            jsCallback.onFingerprint(callback);
        } else {
            AppUtils.showToast(context, "您没开启此功能");
        }
    }

    @JavascriptInterface
    public void checkFingerprint(String callback) {
        if (AppConfig.getInstance(context).fingerprintEnabled) {
            FingerprintChecker fingerprintChecker = new FingerprintChecker(context);
            // Answers synchronously with "1" when FingerprintChecker reports fingerprints are
            // available, otherwise "0".
            String data = fingerprintChecker.isFingerprintAvailable() ? "1" : "0";
            String jsData = JavaScriptUtils.geneciCallbackFunction(callback, data);
            JavaScriptUtils.postJsInWebView(context, webview, jsData);
        } else {
            AppUtils.showToast(context, "您没开启此功能");
        }
    }

    @JavascriptInterface
    public void checkAppInstalled(String callback, String packagename) {
        // An empty package name returns without a callback.
        if (TextUtils.isEmpty(packagename)) return;
        String data;
        if (AppUtils.isPackageInstalled(context, packagename)) {
            // The answer is a hand-built object literal with unquoted keys and an unquoted package
            // name, e.g. {code:1,app:com.example.app}.
            data = "{code:1,app:" + packagename + "}";
        } else {
            data = "{code:0,app:" + packagename + "}";
        }
        String jsData = JavaScriptUtils.geneciCallbackFunction(callback, data);
        JavaScriptUtils.postJsInWebView(context, webview, jsData);
    }

    @JavascriptInterface
    public void openApp(String packageName, String callback) {
        // Four early returns, none of which calls back: feature off, empty name, package not
        // installed, or the package is this app.
        if (!AppConfig.getInstance(context).openAppEnabled) return;
        if (TextUtils.isEmpty(packageName)) return;
        if (!AppUtils.isPackageInstalled(context, packageName)) return;
        if (context.getPackageName().equals(packageName)) return;
        String data = "0";
        if (AppUtils.isPackageInstalled(context, packageName)) {
            AppUtils.launchApp(context, packageName);
            data = "1";
        }

        // After launchApp the data reads like {code:1,app:com.example.app}.
        data = "{code:" + data + ",app:" + packageName + "}";
        String jsData = JavaScriptUtils.geneciCallbackFunction(callback, data);
        JavaScriptUtils.postJsInWebView(context, webview, jsData);
    }

    @JavascriptInterface
    public void getWifiSSID(String callback) {
        if (!AppConfig.getInstance(context).wifiSsidEnabled) {
            AppUtils.showToast(context, "请开启获取wifi名称权限");
            return;
        }
        String ssid = AppUtils.getWifiSsid(context);
        // Android reports a named network's SSID inside double quotes. Those are stripped only
        // when both ends have one, so a quoted Home becomes Home; a null SSID stays null.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        // toJsString escapes the name, so quotes or line breaks in an SSID cannot end the string
        // literal early. A null SSID is passed as the bare literal null.
        String jsScript = "javascript:" + callback + "(" + toJsString(ssid) + ");";
        if (AppUtils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(jsScript);
        } else {
            ((X5Browser) webview).postJs(jsScript);
        }
    }

    /**
     * Wraps a value in single quotes for use inside a javascript: URL. Backslashes are escaped
     * first so that later escapes are not doubled. Quote, CR, LF and the two JavaScript line
     * separators U+2028 and U+2029 are escaped too, e.g. it's becomes 'it\'s'.
     */
    private static String toJsString(String value) {
        if (value == null) return "null";
        return "'" + value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029") + "'";
    }

    @JavascriptInterface
    public void setBrightness(final String value, String type) {
        if (!AppConfig.getInstance(context).brightnessEnabled) return;
        // Both a value and a type are needed. Type "1" changes the system setting through
        // setSystemBrightness; any other type only changes this window's brightness.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(type)) return;
        if (type.equals("1")) {
            setSystemBrightness(value);
        } else {
            HandlerHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.setWindowBrightness(context, value);
                }
            });
        }
    }

    @JavascriptInterface
    public void navbarColor(String value, String callback) {
        // Accepts only strings that start with # and are at most 7 characters long, e.g. #FF8800
        // or #F80; #FF8800CC is rejected. Hex digits are not checked here.
        if (TextUtils.isEmpty(value) || !value.startsWith("#") || value.length() > 7) return;
        jsCallback.onSetStateBarColor(value, callback);
    }

    @JavascriptInterface
    public void tabbarColor(String value, String callback) {
        // Uses the same colour test as navbarColor.
        if (TextUtils.isEmpty(value) || !value.startsWith("#") || value.length() > 7) return;
        jsCallback.onTabBarColor(value, callback);
    }

    @JavascriptInterface
    public void hideStateBar(String args1, String args2) {
        // When args2 is "1", the flag is also kept in AppConstants.stateBarHideFlag. jsCallback is
        // told in every case.
        if (args2.equals("1")) {
            AppConstants.stateBarHideFlag = args1;
        }
        jsCallback.onHideState(args1);


    }

    @JavascriptInterface
    public void getClipboardText(String callback) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        StringBuilder sb = new StringBuilder();
        // Returns without calling back when there is no clipboard service or no primary clip.
        if (clipboard == null) {
            return;
        }
        ClipData data = clipboard.getPrimaryClip();
        if (data == null) {
            return;
        }
        // Each clip item becomes one quoted argument, comma-separated, so items a and b'c produce
        // callback('a','b\'c').
        for (int i = 0; i < data.getItemCount(); i++) {
            ClipData.Item item = data.getItemAt(i);
            sb.append("'");
            // 转义后放入 JS 字符串，避免剪贴板内容破坏或注入脚本
            sb.append(item.coerceToText(context).toString()
                    .replace("\\", "\\\\")
                    .replace("'", "\\'")
                    .replace("\n", "\\n")
                    .replace("\r", "\\r"));
            sb.append("'");
            if (i < data.getItemCount() - 1) {
                sb.append(",");
            }

        }
        // A clip with no items gives callback() with no arguments.
        String jsScript = "javascript:" + callback + "(" + sb.toString() + ")";
        if (AppUtils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(jsScript);
        } else {
            ((X5Browser) webview).postJs(jsScript);
        }
    }

    @JavascriptInterface
    public void getCacheSize(String callback) {
        // Only the app's cache directory is measured. formatFileSize turns bytes into readable
        // units, e.g. 1536000 bytes shows as roughly 1.5 MB.
        long size = AppUtils.getCacheSize(context.getCacheDir());
        String jsScript = "javascript:" + callback + "('" + Formatter.formatFileSize(context, size) + "')";
        if (AppUtils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(jsScript);
        } else {
            ((X5Browser) webview).postJs(jsScript);
        }

    }

    @JavascriptInterface
    public void getVolume(String callback) {
        // The value is wrapped in single quotes, so the page receives it as a string.
        String jsScript = "javascript:" + callback + "('" +
                AppUtils.getSystemVolume(context) + "')";
        if (AppUtils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(jsScript);
        } else {
            ((X5Browser) webview).postJs(jsScript);
        }

    }

    @JavascriptInterface
    public void setVolume(String volume) {
        // An empty or unparsable value returns quietly.
        if (TextUtils.isEmpty(volume)) return;
        float value;
        try {
            value = Float.parseFloat(volume);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // Only negatives are rejected. The fraction scales the system stream's maximum, e.g. a
        // maximum of 7 and "0.5" give (int) 3.5 = 3, and larger fractions are passed on as
        // computed.
        if (value < 0) return;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        int current = (int) (max * value);
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, current, AudioManager.FLAG_SHOW_UI);
    }

    @JavascriptInterface
    public void getMusicVolume(String callback) {
        // The level is turned into text by concatenation with an empty string.
        String jsScript = JavaScriptUtils.geneciCallbackFunction(callback, "" + AppUtils.getMusicVolume(context));
        JavaScriptUtils.postJsInWebView(context, webview, jsScript);
    }

    @JavascriptInterface
    public void setMusicVolume(String volume) {
        if (TextUtils.isEmpty(volume)) return;
        float value;
        try {
            value = Float.parseFloat(volume);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // Uses the same scaling as setVolume but on the music stream, e.g. a maximum of 15 and
        // "0.5" give (int) 7.5 = 7.
        if (value < 0) return;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = (int) (max * value);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, AudioManager.FLAG_SHOW_UI);
    }

    @JavascriptInterface
    public void msgRing() {
        // Plays the device's default notification sound once, through a Ringtone built on the
        // application context.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
        r.play();
    }

    @JavascriptInterface
    public void checkBDMap(String callback) {
        // An empty callback returns at once. The reply is {code:1,mapType:BDMap} when the map
        // package is installed, otherwise code 0. The check methods for GDMap, GGMap and TXMap
        // follow the same pattern with their own package and mapType.
        if (TextUtils.isEmpty(callback)) return;
        String data = "0";
        if (AppUtils.isPackageInstalled(context, "com.baidu.BaiduMap")) data = "1";
        data = "{code:" + data + ",mapType:" + "BDMap}";
        String jsData = JavaScriptUtils.geneciCallbackFunction(callback, data);
        JavaScriptUtils.postJsInWebView(context, webview, jsData);
    }

    @JavascriptInterface
    public void openBDMap(String callback) {
        // Gated on locationEnabled, which shows a toast when off.
        if (!AppConfig.getInstance(context).locationEnabled) {
            AppUtils.showToast(context, "请开启GPS功能!");
            return;
        }
        String data = "0";
        // There is no install check here. The custom-scheme intent is simply started, and data
        // stays 0 only if startActivity throws, e.g. ActivityNotFoundException when no app handles
        // the scheme.
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse("baidumap://map/"));
            context.startActivity(intent);
            data = "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        data = "{code:" + data + ",mapType:" + "BDMap}";
        String jsData = JavaScriptUtils.geneciCallbackFunction(callback, data);
        JavaScriptUtils.postJsInWebView(context, webview, jsData);
    }

    @JavascriptInterface
    public void navBDMap(String slat, String slng, String dlat, String dlng, String callback) {
        // Allowed when either mapNavigationEnabled or locationEnabled is on; only both off stop
        // it. The nav methods for the other map types use the same gate.
        if (!AppConfig.getInstance(context).mapNavigationEnabled && !AppConfig.getInstance(context).locationEnabled) {
            AppUtils.showToast(context, "您还没有开启此功能!");
            return;
        }
        // All four coordinates must be non-empty, otherwise the method returns without a callback.
        if (TextUtils.isEmpty(slat) || TextUtils.isEmpty(slng) || TextUtils.isEmpty(dlat) || TextUtils.isEmpty(dlng))
            return;
        String data = "0";
        if (AppUtils.isPackageInstalled(context, "com.baidu.BaiduMap")) {
            // Coordinates go in as given, tagged gcj02. The route is opened by sending the page to
            // the URI with location.href, not by starting an intent as the other nav methods do.
            String url = "baidumap://map/direction?origin=latlng:" + slat + "," + slng + "|name=出发地&destination=latlng:" + dlat + "," + dlng + "|name=目的地&mode=driving&coord_type=gcj02";
            String jsScript = "javascript:location.href='" + url + "'";
            if (AppUtils.isLocalWebview(context)) {
                ((LocalBrowser) webview).postJs(jsScript);
            } else {
                ((X5Browser) webview).postJs(jsScript);
            }
            // data becomes 1 once the script is posted, whether or not the map app then opens.
            data = "1";
        }
        data = "{code:" + data + ",mapType:" + "BDMap}";
        String jsData = JavaScriptUtils.geneciCallbackFunction(callback, data);
        JavaScriptUtils.postJsInWebView(context, webview, jsData);
    }

    @JavascriptInterface
    public void checkGDMap(String callback) {
        if (TextUtils.isEmpty(callback)) return;
        String data = "0";
        // Same pattern as checkBDMap, reporting mapType GDMap.
        if (AppUtils.isPackageInstalled(context, "com.autonavi.minimap")) data = "1";
        data = "{code:" + data + ",mapType:" + "GDMap}";
        String jsData = JavaScriptUtils.geneciCallbackFunction(callback, data);
        JavaScriptUtils.postJsInWebView(context, webview, jsData);
    }

    @JavascriptInterface
    public void openGDMap(String callback) {
        if (!AppConfig.getInstance(context).locationEnabled) {
            AppUtils.showToast(context, "请开启GPS功能!");
            return;
        }
        String data = "0";
        // Unlike openBDMap, this checks installation first and pins the intent to the package. The
        // URI carries fixed query values, not anything from the page.
        if (AppUtils.isPackageInstalled(context, "com.autonavi.minimap")) {
            Intent intent = new Intent("android.intent.action.VIEW",
                    android.net.Uri.parse("androidamap://showTraffic?sourceApplication=softname&poiid=BGVIS1&lat=36.2&lon=116.1&level=10&dev=0"));
            intent.setPackage("com.autonavi.minimap");
            context.startActivity(intent);
            data = "1";
        }
        data = "{code:" + data + ",mapType:" + "GDMap}";
        String jsData = JavaScriptUtils.geneciCallbackFunction(callback, data);
        JavaScriptUtils.postJsInWebView(context, webview, jsData);
    }

    @JavascriptInterface
    public void navGDMap(String slat, String slng, String dlat, String dlng, String callback) {
        if (!AppConfig.getInstance(context).mapNavigationEnabled && !AppConfig.getInstance(context).locationEnabled) {
            AppUtils.showToast(context, "您还没有开启此功能!");
            return;
        }
        if (TextUtils.isEmpty(slat) || TextUtils.isEmpty(slng) || TextUtils.isEmpty(dlat) || TextUtils.isEmpty(dlng))
            return;
        String data = "0";
        if (AppUtils.isPackageInstalled(context, "com.autonavi.minimap")) {
            // Start and destination go into the route URI as lat and lon pairs in that order.
            // setPackage limits resolution to that one app.
            Intent intent = new Intent("android.intent.action.VIEW",
                    android.net.Uri.parse("amapuri://route/plan/?sid=BGVIS1&slat=" + slat + "&slon=" + slng + "&sname=起点&did=BGVIS2&dlat=" + dlat + "&dlon=" + dlng + "&dname=终点&dev=0&t=0"));
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setPackage("com.autonavi.minimap");
            context.startActivity(intent);
            data = "1";
        }
        data = "{code:" + data + ",mapType:" + "GDMap}";
        String jsData = JavaScriptUtils.geneciCallbackFunction(callback, data);
        JavaScriptUtils.postJsInWebView(context, webview, jsData);
    }


    @JavascriptInterface
    public void checkGGMap(String callback) {
        if (TextUtils.isEmpty(callback)) return;
        String data = "0";
        // Same pattern as checkBDMap, reporting mapType GGMap.
        if (AppUtils.isPackageInstalled(context, "com.google.android.apps.maps")) data = "1";
        data = "{code:" + data + ",mapType:" + "GGMap}";
        String jsData = JavaScriptUtils.geneciCallbackFunction(callback, data);
        JavaScriptUtils.postJsInWebView(context, webview, jsData);
    }

    @JavascriptInterface
    public void openGGMap(String callback) {
        if (!AppConfig.getInstance(context).locationEnabled) {
            AppUtils.showToast(context, "请开启GPS功能!");
            return;
        }
        String data = "0";
        if (AppUtils.isPackageInstalled(context, "com.google.android.apps.maps")) {
            // An ACTION_VIEW intent with no data, limited to the map package, just brings that app
            // up.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setPackage("com.google.android.apps.maps");
            context.startActivity(intent);
            data = "1";
        }
        data = "{code:" + data + ",mapType:" + "GGMap}";
        String jsData = JavaScriptUtils.geneciCallbackFunction(callback, data);
        JavaScriptUtils.postJsInWebView(context, webview, jsData);
    }

    @JavascriptInterface
    public void navGGMap(String slat, String slng, String dlat, String dlng, String callback) {
        if (!AppConfig.getInstance(context).mapNavigationEnabled && !AppConfig.getInstance(context).locationEnabled) {
            AppUtils.showToast(context, "您还没有开启此功能!");
            return;
        }
        if (TextUtils.isEmpty(slat) || TextUtils.isEmpty(slng) || TextUtils.isEmpty(dlat) || TextUtils.isEmpty(dlng))
            return;
        String data = "0";
        if (AppUtils.isPackageInstalled(context, "com.google.android.apps.maps")) {
            // Builds an http maps URL with saddr and daddr from the raw coordinates. The
            // mode=walking part is fixed.
            String url = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=" + slat + "," + slng + "&daddr=" + dlat + "," + dlng + "&mode=walking&sensor=false");
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage("com.google.android.apps.maps");
            context.startActivity(intent);
            data = "1";
        }
        data = "{code:" + data + ",mapType:" + "GGMap}";
        String jsData = JavaScriptUtils.geneciCallbackFunction(callback, data);
        JavaScriptUtils.postJsInWebView(context, webview, jsData);
    }

    @JavascriptInterface
    public void checkTXMap(String callback) {
        if (TextUtils.isEmpty(callback)) return;
        String data = "0";
        // Same pattern as checkBDMap, reporting mapType TXMap.
        if (AppUtils.isPackageInstalled(context, "com.tencent.map")) data = "1";
        data = "{code:" + data + ",mapType:" + "TXMap}";
        String jsData = JavaScriptUtils.geneciCallbackFunction(callback, data);
        JavaScriptUtils.postJsInWebView(context, webview, jsData);
    }

    @JavascriptInterface
    public void openTXMap(String callback) {
        if (!AppConfig.getInstance(context).locationEnabled) {
            AppUtils.showToast(context, "请开启GPS功能!");
            return;
        }
        String data = "0";
        // Checks installation first, then sends a plain ACTION_VIEW on the app's custom scheme,
        // without pinning the package.
        if (AppUtils.isPackageInstalled(context, "com.tencent.map")) {
            String url = "qqmap://map/";
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
            data = "1";
        }
        data = "{code:" + data + ",mapType:" + "TXMap}";
        String jsData = JavaScriptUtils.geneciCallbackFunction(callback, data);
        JavaScriptUtils.postJsInWebView(context, webview, jsData);
    }

    @JavascriptInterface
    public void navTXMap(String slat, String slng, String dlat, String dlng, String callback) {
        if (!AppConfig.getInstance(context).mapNavigationEnabled && !AppConfig.getInstance(context).locationEnabled) {
            AppUtils.showToast(context, "您还没有开启此功能!");
            return;
        }
        if (TextUtils.isEmpty(slat) || TextUtils.isEmpty(slng) || TextUtils.isEmpty(dlat) || TextUtils.isEmpty(dlng))
            return;
        String data = "0";
        if (AppUtils.isPackageInstalled(context, "com.tencent.map")) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            // The route-plan URI uses a fixed drive type and policy 0. Each end is joined as
            // lat,lng.
            intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&from=起点&fromcoord=" + slat + "," + slng + "&to=终点&tocoord=" + dlat + "," + dlng + "&policy=0&referer=myapp"));
            context.startActivity(intent);
            data = "1";
        }
        data = "{code:" + data + ",mapType:" + "TXMap}";
        String jsData = JavaScriptUtils.geneciCallbackFunction(callback, data);
        JavaScriptUtils.postJsInWebView(context, webview, jsData);
    }

    @JavascriptInterface
    public void checkMap(String callback, String mapType) {
        if (TextUtils.isEmpty(mapType)) {
            AppUtils.showToast(context, "请输入地图类型");
            return;
        }
        // mapType is matched exactly against BDMap, GDMap, GGMap or TXMap. Any other value does
        // nothing, and the page gets no reply.
        switch (mapType) {
            case "BDMap":
                checkBDMap(callback);
                break;
            case "GDMap":
                checkGDMap(callback);
                break;
            case "GGMap":
                checkGGMap(callback);
                break;
            case "TXMap":
                checkTXMap(callback);
                break;
        }
    }

    @JavascriptInterface
    public void openMap(String callback, String mapType) {
        if (TextUtils.isEmpty(mapType)) {
            AppUtils.showToast(context, "请输入地图类型");
            return;
        }
        // Dispatches the same way as checkMap. The feature gates live in each open method.
        switch (mapType) {
            case "BDMap":
                openBDMap(callback);
                break;
            case "GDMap":
                openGDMap(callback);
                break;
            case "GGMap":
                openGGMap(callback);
                break;
            case "TXMap":
                openTXMap(callback);
                break;
        }
    }

    @JavascriptInterface
    public void navMap(String slat, String slng, String dlat, String dlng, String callback, String mapType) {
        if (TextUtils.isEmpty(mapType)) {
            AppUtils.showToast(context, "请输入地图类型");
            return;
        }
        // Dispatches the same way as checkMap. The four coordinates and the callback are passed
        // through unchanged.
        switch (mapType) {
            case "BDMap":
                navBDMap(slat, slng, dlat, dlng, callback);
                break;
            case "GDMap":
                navGDMap(slat, slng, dlat, dlng, callback);
                break;
            case "GGMap":
                navGGMap(slat, slng, dlat, dlng, callback);
                break;
            case "TXMap":
                navTXMap(slat, slng, dlat, dlng, callback);
                break;
        }
    }

    @JavascriptInterface
    public void checkWX(String callback) {
        if (TextUtils.isEmpty(callback)) return;
        String data = "0";
        if (AppUtils.isPackageInstalled(context, "com.tencent.mm")) data = "1";
        // Unlike the map checks, the answer is a bare number, so the page gets callback(1) or
        // callback(0).
        String jsScript = "javascript:" + callback + "(" + data + ");";
        if (AppUtils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(jsScript);
        } else {
            ((X5Browser) webview).postJs(jsScript);
        }
    }

    @JavascriptInterface
    public void checkZFB(String callback) {
        if (TextUtils.isEmpty(callback)) return;
        String data = "0";
        if (AppUtils.isPackageInstalled(context, "com.eg.android.AlipayGphone")) data = "1";
        // Same bare-number reply as checkWX, for a different package.
        String jsScript = "javascript:" + callback + "(" + data + ");";
        if (AppUtils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(jsScript);
        } else {
            ((X5Browser) webview).postJs(jsScript);
        }
    }

    @JavascriptInterface
    public void downRefresh(String callback, String title) {
        if (!AppConfig.getInstance(context).pullRefreshEnabled) {
            AppUtils.showToast(context, "您没有开启此功能");
            return;
        }
        // With the feature on, an empty callback returns without a toast.
        if (TextUtils.isEmpty(callback)) return;
        jsCallback.onJsRefreshEnable(callback, title);
    }


    @JavascriptInterface
    public void netWorkState(String callback) {
        if (TextUtils.isEmpty(callback)) return;
        // The AppUtils network type goes into the call unquoted. getNetType below instead maps
        // codes to text.
        String jsScript = "javascript:" + callback + "(" + AppUtils.getNetworkType(context) + ")";
        if (AppUtils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(jsScript);
        } else {
            ((X5Browser) webview).postJs(jsScript);
        }
    }

    @JavascriptInterface
    public void openBrowser2(String packageName, String url, String callback) {
        // Result codes: "0" when the view intent was started, "1" when the package is not
        // installed, "2" on any exception, such as a package with no launch activity. An empty
        // package or URL returns without a callback.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(url)) return;
        String data = "";
        try {
            if (AppUtils.isPackageInstalled(context, packageName)) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                // The target class is the package's launch activity. The VIEW intent with the URL
                // is sent explicitly to that class, so that activity has to accept it.
                PackageManager manager = context.getPackageManager();
                Intent launchIntent = manager.getLaunchIntentForPackage(packageName);
                ComponentName info = launchIntent.resolveActivity(manager);
                String className = info.getClassName();
                Logger.debug(className);
                intent.setClassName(packageName, className);
                // data is set to 0 before startActivity, so a failed start still ends as 2 through
                // the catch.
                data = "0";
                context.startActivity(intent);
            } else {
                data = "1";
                AppUtils.showToast(context, "未安装指定浏览器");
            }
        } catch (Exception e) {
            e.printStackTrace();
            data = "2";
        }
        String jsData = JavaScriptUtils.geneciCallbackFunction(callback, data);
        JavaScriptUtils.postJsInWebView(context, webview, jsData);
    }

    @JavascriptInterface
    public void openBrowser(String callback, String browser, String url) {
        // UC, QQ and Google map to fixed packages and go through openBrowser2. SYS sends an
        // implicit VIEW intent and reports 0 or 2. Any other name gets no reply, and a null name
        // makes the String switch throw NullPointerException.
        switch (browser) {
            case "UC":
                openBrowser2("com.UCMobile", url, callback);
                break;
            case "QQ":
                openBrowser2("com.tencent.mtt", url, callback);
                break;
            case "Google":
                openBrowser2("com.android.chrome", url, callback);
                break;
            case "SYS":
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                    String jsData = JavaScriptUtils.geneciCallbackFunction(callback, "0");
                    JavaScriptUtils.postJsInWebView(context, webview, jsData);
                } catch (Exception e) {
                    e.printStackTrace();
                    String jsData = JavaScriptUtils.geneciCallbackFunction(callback, "2");
                    JavaScriptUtils.postJsInWebView(context, webview, jsData);
                }
                break;
        }
    }

    @JavascriptInterface
    public void openVideo(final String url, final String titleName) {
        // A disabled feature returns silently.
        if (!AppConfig.getInstance(context).videoEnabled) return;
        if (!AppUtils.isLocalWebview(context)) {
            // With the X5 browser, TbsVideo plays the URL when its player can be used; otherwise
            // nothing happens.
            if (TbsVideo.canUseTbsPlayer(context)) {
                Bundle bundle = new Bundle();
                bundle.putInt("screenMode", 102);
                bundle.putString("title", titleName);
                TbsVideo.openVideo(context, url, bundle);
            }
        } else {
            try {
                // A non-empty AppConstants.playingVideoUrl blocks another video. It is set inside
                // the posted runnable, just before the video activity starts, and this class never
                // clears it.
                if (!TextUtils.isEmpty(AppConstants.playingVideoUrl)) return;
                HandlerHolder.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClassName(context, "com.jsyh.video.VideoActivity");
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        bundle.putString("title", titleName);
                        // An empty title falls back to AppConfig's title.
                        if (TextUtils.isEmpty(titleName)) {
                            bundle.putString("title", AppConfig.getInstance(context).getTitle());
                        }
                        intent.putExtras(bundle);
                        AppConstants.playingVideoUrl = url;
                        context.startActivityForResult(intent, 2000);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * js调用关闭APP
     */
    @JavascriptInterface
    public void setJsClose() {
        // Removes the stored js_orientation preference, asks ActivityStack to finish every
        // activity, then ends the process with System.exit(0).
        PreferenceUtils.remove(context, "js_orientation");
        ActivityStack.getInstance().finishAll();
        System.exit(0);
    }

    @JavascriptInterface
    public void setJsPhoneInfo(String callback) {
        if (!AppConfig.getInstance(context).phoneInfoEnabled) {
            AppUtils.showToast(context, "您没有开启此功能");
            return;
        }
        // Without READ_PHONE_STATE, the callback is parked in AppConstants.phoneInfoCallback and
        // only a permission request with code 10131 starts. With the permission, phone info is
        // serialised with Gson and sent at once; a null model sends nothing.
        int result = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            AppConstants.phoneInfoCallback = callback;
            PermissionHelper permissionHelper = new PermissionHelper();
            permissionHelper.requestPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE}, (PermissionListener) context, 10131);
        } else {
            PhoneInfoModel model = AppUtils.getPhoneInfo(context);
            if (model != null) {
                String jsScript = JavaScriptUtils.geneciCallbackFunction(callback, gson.toJson(model));
                JavaScriptUtils.postJsInWebView(context, webview, jsScript);
            }

        }
    }

    @JavascriptInterface
    public void getVersionCode(String callback) {
        // The int version code becomes text by appending an empty string.
        String jsScript = JavaScriptUtils.geneciCallbackFunction(callback, AppUtils.getVersionCode(context) + "");
        JavaScriptUtils.postJsInWebView(context, webview, jsScript);
    }

    @JavascriptInterface
    public void getVersionName(String callback) {
        String jsScript = JavaScriptUtils.geneciCallbackFunction(callback, AppUtils.getVersionName(context));
        JavaScriptUtils.postJsInWebView(context, webview, jsScript);
    }

    @JavascriptInterface
    public void setBottomMenu(String args1) {
        if (!AppConfig.getInstance(context).bottomMenuEnabled) {
            AppUtils.showToast(context, "请开启菜单栏功能");
            return;
        }
        if (TextUtils.isEmpty(args1)) return;
        // A JsonSyntaxException from bad JSON is not caught in this method. A negative item id is
        // ignored silently.
        BottomMenuItemModel bottomMenuItemModel = gson.fromJson(args1, BottomMenuItemModel.class);
        if (bottomMenuItemModel.getItemId() < 0) return;
        bottomMenuListener.changeBottomMenu(bottomMenuItemModel);
    }

    @JavascriptInterface
    public void setTitleName(String args1, String args2) {
        // Ignored silently when the navigation bar is off.
        if (AppConfig.getInstance(context).navigationBarEnabled) {
            jsCallback.onJsTitleName(args1, args2);
        }
    }

    @JavascriptInterface
    public void setNavBarAlpha(String num, String callback) {
        // Skipped when navBarStyle is "1" or num is not numeric by AppUtils.isNumeric. The
        // converted value must also pass isValidAlpha before jsCallback hears of it.
        if (!AppConfig.getInstance(context).navBarStyle.equals("1") && AppUtils.isNumeric(num)) {
            if (AppUtils.isValidAlpha(AppUtils.toBrightnessValue(num))) {
                jsCallback.onJsNavBarAlpha(AppUtils.toBrightnessValue(num), callback);
            }
        }
    }

    @JavascriptInterface
    public void setTabbarAlpha(String num, String callback) {
        // Uses the same rules as setNavBarAlpha, keyed on tabBarStyle.
        if (!AppConfig.getInstance(context).tabBarStyle.equals("1") && AppUtils.isNumeric(num)) {
            if (AppUtils.isValidAlpha(AppUtils.toBrightnessValue(num))) {
                jsCallback.onJsTabbarAlpha(AppUtils.toBrightnessValue(num), callback);
            }
        }
    }

    @JavascriptInterface
    public void getBrightness(String callback) {
        // Returns nothing to the page when the brightness feature is off.
        if (!AppConfig.getInstance(context).brightnessEnabled) return;
        String jsScript = JavaScriptUtils.geneciCallbackFunction(callback, "" + AppUtils.getSystemBrightness(context));
        JavaScriptUtils.postJsInWebView(context, webview, jsScript);
    }

    /**
     * From Android 6.0, writing system settings needs the user's grant. Without it, the settings
     * screen for this package opens and the requested value is dropped, so the page has to call
     * again after granting. Older versions write directly.
     */
    private void setSystemBrightness(final String value) {
        HandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(context)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivityForResult(intent, 0);
                    } else {
                        AppUtils.setBrightness(context, value);
                    }
                } else {
                    AppUtils.setBrightness(context, value);
                }
            }
        });
    }

    @JavascriptInterface
    public void getSingleContacts(String callback) {
        if (!AppConfig.getInstance(context).contactsEnabled) {
            AppUtils.showToast(context, "您没有开启此功能");
            return;
        }
        if (TextUtils.isEmpty(callback)) return;
        // The callback goes into AppConstants.pickContactCallback, and only a READ_CONTACTS
        // request with code 10121 starts. getAllContacts does the same with its own field and code
        // 10122.
        AppConstants.pickContactCallback = callback;
        PermissionHelper permissionHelper = new PermissionHelper();
        permissionHelper.requestPermissions(context, new String[]{Manifest.permission.READ_CONTACTS}, (PermissionListener) context, 10121);
    }

    @JavascriptInterface
    public void getAllContacts(String callback) {
        if (!AppConfig.getInstance(context).contactsEnabled) {
            AppUtils.showToast(context, "您没有开启此功能");
            return;
        }
        if (TextUtils.isEmpty(callback)) return;
        AppConstants.readContactsCallback = callback;
        PermissionHelper permissionHelper = new PermissionHelper();
        permissionHelper.requestPermissions(context, new String[]{Manifest.permission.READ_CONTACTS}, (PermissionListener) context, 10122);
    }

    @JavascriptInterface
    public void getNetType(final String callback) {
        if (!AppConfig.getInstance(context).netStateEnabled) return;
        HandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                String netType = "";
                // Codes 0 to 5 from NetworkUtils map to readable names. Any other code leaves an
                // empty string, and the callback still fires.
                switch (NetworkUtils.getNetworkType(context)) {
                    case 0:
                        netType = "未连接";
                        break;
                    case 1:
                        netType = "wifi";
                        break;
                    case 2:
                        netType = "2G";
                        break;
                    case 3:
                        netType = "3G";
                        break;
                    case 4:
                        netType = "4G";
                        break;
                    case 5:
                        netType = "未知网络";
                        break;
                }
                String jsData = JavaScriptUtils.geneciCallbackFunction(callback, netType);
                JavaScriptUtils.postJsInWebView(context, webview, jsData);
            }
        });
    }

    @JavascriptInterface
    public void openNetListen(final String callback) {
        if (!AppConfig.getInstance(context).netStateEnabled) return;
        HandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The callback name is replaced on each call. Any receiver from an earlier call is
                // unregistered first, so repeated calls keep only one receiver registered.
                AppConstants.netTypeCallback = callback;
                if (receiver != null) {
                    context.unregisterReceiver(receiver);
                }
                receiver = new NetBroadcastReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(receiver, filter);
                receiver.setNetChangeListener((NetChangeListeners) context);
            }
        });
    }

    @JavascriptInterface
    public void closeNetListen() {
        if (!AppConfig.getInstance(context).netStateEnabled) return;
        HandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no receiver is registered. Otherwise it clears the callback
                // and drops the reference, so openNetListen starts fresh.
                if (receiver != null) {
                    AppConstants.netTypeCallback = "";
                    context.unregisterReceiver(receiver);
                    receiver = null;
                }
            }
        });
    }

    @JavascriptInterface
    public void addContact(String name, String phone) {
        if (!AppConfig.getInstance(context).contactsEnabled) {
            AppUtils.showToast(context, "您没有开启此功能");
            return;
        }
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) return;
        AddContact contact = new AddContact();
        contact.setName(name);
        contact.setPhone(phone);
        // The contact is kept as JSON in a static field. This method only asks for WRITE_CONTACTS
        // with code 10125.
        AppConstants.addContactJson = gson.toJson(contact);
        PermissionHelper permissionHelper = new PermissionHelper();
        permissionHelper.requestPermissions(context, new String[]{Manifest.permission.WRITE_CONTACTS}, (PermissionListener) context, 10125);
    }

    @JavascriptInterface
    public void downloadFile(String type, String callback) {
        if (!AppConfig.getInstance(context).downloadEnabled) {
            AppUtils.showToast(context, "没有开启此功能!");
            return;
        }
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(callback)) return;
        // This overload posts download_file with type "1"; the page's own type argument travels
        // under the key data, not type.
        EventBusMessage message = EventBusMessage.Factory.factory("download_file");
        Map hashMap = new HashMap<>();
        hashMap.put("data", type);
        hashMap.put("callback", callback);
        hashMap.put("type", "1");
        message.setMapData(hashMap);
        EventBus.getDefault().post(message);
    }

    @JavascriptInterface
    public void downloadFile(String type, String path, String callback) {
        if (!AppConfig.getInstance(context).downloadEnabled) {
            AppUtils.showToast(context, "没有开启此功能!");
            return;
        }
        // The path is required as well. The message is download_file_path with type "2" and the
        // path under its own key.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(callback) || TextUtils.isEmpty(path))
            return;
        EventBusMessage message = EventBusMessage.Factory.factory("download_file_path");
        Map hashMap = new HashMap<>();
        hashMap.put("data", type);
        hashMap.put("path", path);
        hashMap.put("type", "2");
        hashMap.put("callback", callback);
        message.setMapData(hashMap);
        EventBus.getDefault().post(message);
    }

    @JavascriptInterface
    public void keepBright(final String args1) {
        if (!AppConfig.getInstance(context).brightnessEnabled) return;
        HandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // "1" keeps this window's screen on, "0" clears that flag, and any other value
                // changes nothing.
                if (args1.equals("1")) {
                    context.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else if (args1.equals("0")) {
                    context.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });

    }

    @JavascriptInterface
    public void showImages(String[] imgs, String[] dess, String style) {
        // Both arrays must be non-null and non-empty; their lengths are not compared.
        if (imgs == null || dess == null) return;
        if (imgs.length == 0 || dess.length == 0) return;
        int column;
        // style picks the column count: "3" gives 3; non-numeric text, values below 0 or above 4,
        // and an empty style all give 1; "0" is accepted as 0.
        if (!TextUtils.isEmpty(style)) {
            try {
                column = Integer.parseInt(style);
            } catch (NumberFormatException e) {
                column = 1;
                e.printStackTrace();
            }
            if (column < 0 || column > 4) column = 1;
        } else {
            column = 1;
        }
        EventBusMessage message = EventBusMessage.Factory.factory("showImages");
        // The column count goes in arg, image URLs in args and descriptions in the object, each as
        // a new list copied from the arrays.
        message.arg = column;
        message.setArgs(new ArrayList<>(Arrays.asList(imgs)));
        message.setObject(new ArrayList<>(Arrays.asList(dess)));
        EventBus.getDefault().post(message);
    }

    @JavascriptInterface
    public void controlScreenshot(final String args1) {
        if (AppConfig.getInstance(context).screenshotEnabled) {
            HandlerHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // "1" sets FLAG_SECURE, which blocks screenshots of this window and blanks it
                    // in the recent-apps view; "0" clears it.
                    if (args1.equals("1")) {
                        context.getWindow().addFlags(
                                WindowManager.LayoutParams.FLAG_SECURE);
                    } else if (args1.equals("0")) {
                        context.getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_SECURE);
                    }
                }
            });
        } else {
            AppUtils.showToast(context, "您没开启此功能");
        }
    }

    @JavascriptInterface
    public void screenshortLinstener(boolean args1, String args2) {
        if (AppConfig.getInstance(context).screenshotEnabled) {
            EventBusMessage message = new EventBusMessage();
            message.type = "screenshort";
            message.setObject(args2);
            // The boolean becomes arg 1 or 0, and the callback name becomes the object of a
            // screenshort message.
            if (args1) {
                message.arg = 1;
            } else {
                message.arg = 0;
            }
            EventBus.getDefault().post(message);
        } else {
            AppUtils.showToast(context, "您没开启此功能");
        }
    }

    @JavascriptInterface
    public void vibrator() {
        // Posts a bare vibrator message, with no feature switch and no arguments.
        EventBusMessage message = new EventBusMessage();
        message.type = "vibrator";
        EventBus.getDefault().post(message);
    }

    @JavascriptInterface
    public void audioBackstage(String args1) {
        if (!AppConfig.getInstance(context).audioBackstageEnabled) {
            AppUtils.showToast(context, "您没有开启此功能");
            return;
        }
        if (TextUtils.isEmpty(args1)) return;
        // Stores the mode string as given in AppConstants.audioFocusMode; nothing else happens
        // now.
        AppConstants.audioFocusMode = args1;
    }

    @JavascriptInterface
    public void controlSlide(String args1) {
        if (TextUtils.isEmpty(args1)) return;
        // The mode is saved in AppConfig.slideMode before jsCallback applies it, so the stored
        // value matches the page's last request.
        AppConfig.getInstance(context).slideMode = args1;
        jsCallback.onSetDrawerLayout(args1);
    }

    @JavascriptInterface
    public void controlNavBarHide(String args1) {
        if (!AppConfig.getInstance(context).navigationBarEnabled) return;
        // "1" turns hide-on-scroll on, "0" turns it off, and other values leave it as it was. Both
        // this method and controlTabBarHide depend on navigationBarEnabled.
        if (args1.equals("1")) {
            AppConfig.getInstance(context).navHideOnScroll = true;
        } else if (args1.equals("0")) {
            AppConfig.getInstance(context).navHideOnScroll = false;
        }
    }

    @JavascriptInterface
    public void controlTabBarHide(String args1) {
        if (!AppConfig.getInstance(context).navigationBarEnabled) return;
        if (args1.equals("1")) {
            AppConfig.getInstance(context).tabHideOnScroll = true;
        } else if (args1.equals("0")) {
            AppConfig.getInstance(context).tabHideOnScroll = false;
        }
    }

    @JavascriptInterface
    public void getToken(String args1) {
        if (AppConfig.getInstance(context).pushEnabled) {
            // Only push type "3" is handled. The callback is saved in AppConstants.pushCallback
            // and hwGetToken starts; any other push type or an empty callback does nothing.
            if ("3".equals(AppConfig.getInstance(context).pushType)) {
                if (TextUtils.isEmpty(args1)) return;
                AppConstants.pushCallback = args1;
                PushComponent.hwGetToken();
            }
        }
    }

    @JavascriptInterface
    public void openXCX(String appId, String path, String type, String callback) {
        if (!AppConfig.getInstance(context).miniProgramEnabled) {
            Toast.makeText(context, "您没有开启小程序功能!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Validation happens inside the posted runnable. type must be all digits and between 0 and
        // 3: "2" passes, "-1" fails the pattern, "12" fails the range. A digit string too long for
        // int throws NumberFormatException, which is caught below.
        HandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(type) || TextUtils.isEmpty(callback))
                        return;
                    if (!Pattern.matches("^\\d+$", type)) return;
                    int typeNum = Integer.parseInt(type);
                    if (typeNum < 0 || typeNum > 3) return;
                    // miniProgramEnabled is read again when the runnable runs, after the check at
                    // the top.
                    if (AppConfig.getInstance(context).miniProgramEnabled) {
                        String wxAppId = context.getResources().getString(R.string.WX_APP_ID);
                        String appSecret = context.getResources().getString(R.string.WX_AppSecret);
                        WechatComponent component = new WechatComponent(context, wxAppId, appSecret);
                        component.openXCX(appId, path, typeNum, callback);
                    } else {
                        Toast.makeText(context, "您未开启小程序功能", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException ex) {
                    ex.printStackTrace();
                }

            }
        });


    }

    @JavascriptInterface
    public void getStepNum(String callback) {
        // Needs the step feature switch on and step counting already opened through openStep.
        if (!AppConfig.getInstance(context).stepEnabled || !SportStepCommponent.getStepInstance().isOpenStport()) {
            AppUtils.showToast(context, "您没开启计步功能");
            return;
        }
        jsCallback.onStepNum(callback);

    }

    @JavascriptInterface
    public void openStep() {
        if (!AppConfig.getInstance(context).stepEnabled) {
            AppUtils.showToast(context, "您没开启计步功能");
            return;
        }
        // Opens counting only when it is not already open, so repeated calls do not open it twice.
        if (!SportStepCommponent.getStepInstance().isOpenStport()) {
            SportStepCommponent.getStepInstance().openStep(context);
        }
    }

    @JavascriptInterface
    public void closeStep() {
        if (!AppConfig.getInstance(context).stepEnabled) {
            AppUtils.showToast(context, "您没开启计步功能");
            return;
        }
        // stopStep is called whether or not counting is open.
        SportStepCommponent.getStepInstance().stopStep(context);
    }

    @JavascriptInterface
    public void createWindows(String args1) {
        if (!AppConfig.getInstance(context).newWindowEnabled) {
            Toast.makeText(context, "您没有开启打开新窗口功能!", Toast.LENGTH_SHORT).show();
            return;
        }
        // args1 goes unchanged as the object of a new_fragment message.
        EventBusMessage message = EventBusMessage.Factory.factory("new_fragment");
        message.setObject(args1);
        EventBus.getDefault().post(message);
    }

    @JavascriptInterface
    public void isOpenNotice(String callback) {
        if (!AppConfig.getInstance(context).pushEnabled) {
            AppUtils.showToast(context, "您没有开通此功能！");
            return;
        }
        // Answers "1" when notifications are enabled for the app, otherwise "0".
        boolean isNoticed = NotificationUtils.isNotificationEnabled(context);
        String data = "0";
        if (isNoticed) {
            data = "1";
        }
        String jsScript = JavaScriptUtils.geneciCallbackFunction(callback, data);
        JavaScriptUtils.postJsInWebView(context, webview, jsScript);
    }
}
