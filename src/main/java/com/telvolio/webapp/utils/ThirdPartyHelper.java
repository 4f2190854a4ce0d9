/*
 * Static entry points for sharing, third-party login, payment, cache clearing, QR scanning and
 * push tags. Each checks its AppConfig switch first and then hands the work to a helper or
 * component. Platform keys come from string resources, and a platform is used only when its keys
 * are non-empty. The class shares static state: callbackMethod for sharing, loadingDialog with
 * dismissHandler for cache clearing, and MainActivity.jsCallbackMethod and
 * AppConstants.tagCallbackMethod, which are set before payment and tag calls so that later results
 * reach the named JavaScript function. openQrScanner casts its Context to Activity and
 * MainActivity, so it needs an activity context.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.component.QRCodeComponent;
import com.telvolio.webapp.component.pay.alipay.ALPay;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.constants.AppConstants;
import com.telvolio.webapp.fragment.LoadingDialog;
import com.telvolio.webapp.social.LoginHelper;
import com.telvolio.webapp.manager.PhotoResultHandler;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;

import java.util.HashSet;
import java.util.Set;

/**
 * 第三方帮助类
 */
public class ThirdPartyHelper {

    /**
     * Dismisses the shared loading dialog when the delayed message posted by clearWebCache
     * arrives.
     */
    private static Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
        }
    };

    /**
     * A single dialog shared by both browser branches of clearWebCache; it is replaced only when
     * absent or no longer showing.
     */
    private static LoadingDialog loadingDialog;

    /**
     * Holds the JavaScript callback name of the share item currently being shared.
     */
    public static String callbackMethod;

    /**
     * Returns true on every path, including a disabled feature or no network, so the result does
     * not report whether sharing happened. A network type of 0 is treated as offline.
     */
    public static boolean share(final Context context, ShareItem shareItem, int platform) {
        if (!AppConfig.getInstance(context).shareEnabled) {
            AppUtils.showToast(context, "你没有开通分享功能哦!");
            return true;
        }
        if (AppUtils.getNetworkType(context) == 0) {
            AppUtils.showToast(context, "请链接网络！");
            return true;
        }
        final String QQ_APP_ID = context.getResources().getString(R.string.QQ_APP_ID);
        final String QQ_AppSecret = context.getResources().getString(R.string.QQ_AppSecret);

        final String WX_APP_ID = context.getResources().getString(R.string.WX_APP_ID);
        final String WX_AppSecret = context.getResources().getString(R.string.WX_AppSecret);

        final String SINA_APP_KEY = context.getResources().getString(R.string.SINA_APP_KEY);

        PhotoResultHandler photoResultHandler = PhotoResultHandler.getInstance(context);
        boolean qq_share, wx_share, sina_share;
        qq_share = wx_share = sina_share = false;
        // QQ needs both the app ID and the secret; with both present, the keys and the auth values
        // are set on the handler.
        if (!TextUtils.isEmpty(QQ_APP_ID) && !TextUtils.isEmpty(QQ_AppSecret)) {
            photoResultHandler.setQqKeys(QQ_APP_ID, QQ_AppSecret).setQqAuth(QQ_APP_ID, QQ_AppSecret);
            qq_share = true;
        }
        if (!TextUtils.isEmpty(WX_APP_ID) && !TextUtils.isEmpty(WX_AppSecret)) {
            photoResultHandler.setWxKeys(WX_APP_ID, WX_AppSecret);
            wx_share = true;
        }
        if (!TextUtils.isEmpty(SINA_APP_KEY)) {
            photoResultHandler.setSinaKey(SINA_APP_KEY);
            sina_share = true;
        }
        // The callback name is stored before the share starts, so it is in place when a result
        // comes back.
        callbackMethod = shareItem.callbackMethod;
        photoResultHandler.shareContent(shareItem.title, shareItem.content, shareItem.imageurl, shareItem.targetUrl, platform);

        // A platform without keys stays null in the shareTo list, while BROWSER and COPY are
        // always offered; with only WeChat keys the list is WEIXIN, WEIXIN_TIMELINE, null, null,
        // null, BROWSER, COPY.
        SHARE_MEDIA wxMedia = null;
        SHARE_MEDIA wxTimeMedia = null;
        SHARE_MEDIA qqMedia = null;
        SHARE_MEDIA qzoneMedia = null;
        SHARE_MEDIA sinaMedia = null;

        if (wx_share) {
            wxMedia = SHARE_MEDIA.WEIXIN;
            wxTimeMedia = SHARE_MEDIA.WEIXIN_TIMELINE;
        }
        if (qq_share) {
            qqMedia = SHARE_MEDIA.QQ;
            qzoneMedia = SHARE_MEDIA.QZONE;
        }
        if (sina_share) {
            sinaMedia = SHARE_MEDIA.SINA;
        }
        photoResultHandler.shareTo(wxMedia, wxTimeMedia, qqMedia, qzoneMedia, sinaMedia, SHARE_MEDIA.BROWSER, SHARE_MEDIA.COPY);
        return true;
    }

    /**
     * The platform is compared case-insensitively; anything other than "QQ" or "WEIXIN" is treated
     * as Sina. The method returns false only when that platform's keys are missing; every other
     * path, including a disabled feature or a null helper, returns true.
     */
    public static boolean login(Context context, ViewGroup view, LoginItem loginItem) {
        if (!AppConfig.getInstance(context).loginEnabled) {
            AppUtils.showToast(context, "你没有开通联合登陆功能哦!");
            return true;
        }
        final String QQ_APP_ID = context.getResources().getString(R.string.QQ_APP_ID);
        final String QQ_AppSecret = context.getResources().getString(R.string.QQ_AppSecret);

        final String WX_APP_ID = context.getResources().getString(R.string.WX_APP_ID);
        final String WX_AppSecret = context.getResources().getString(R.string.WX_AppSecret);

        final String SINA_APP_KEY = context.getResources().getString(R.string.SINA_APP_KEY);
        LoginHelper loginHelper;
        if (loginItem.platform.equalsIgnoreCase("QQ")) {
            if (QQ_APP_ID.isEmpty() || QQ_AppSecret.isEmpty()) {
                AppUtils.showToast(context, "请检查QQ_APP_ID或者QQ_AppSecret是否配置正确");
                return false;
            }
            loginHelper = LoginHelper.getInstance(context).setQqKeys(QQ_APP_ID, QQ_AppSecret);
            if (loginHelper == null) {
                return true;
            }
        } else if (loginItem.platform.equalsIgnoreCase("WEIXIN")) {
            if (WX_APP_ID.isEmpty() || WX_AppSecret.isEmpty()) {
                AppUtils.showToast(context, "请检查WX_APP_ID或者WX_AppSecret是否配置正确");
                return false;
            }
            loginHelper = LoginHelper.getInstance(context).setWxKeys(WX_APP_ID, WX_AppSecret);
            if (loginHelper == null) {
                return true;
            }
        } else {
            if (SINA_APP_KEY.isEmpty()) {
                AppUtils.showToast(context, "请检查SINA_APP_KEY是否配置正确");
                return false;
            }
            loginHelper = LoginHelper.getInstance(context).setSinaKey(SINA_APP_KEY);
            if (loginHelper == null) {
                return true;
            }
        }
        // The forward URL and callback name are stored on the helper before login starts, so the
        // login result can use them.
        loginHelper.setForwardUrl(loginItem.forwardurl);
        loginHelper.setCallbackMethod(loginItem.callbackMethod);
        LoginHelper.getInstance(context).login(loginItem.getPlatform());
        return true;
    }

    /**
     * @param context
     * @param view
     * @param payModel 支付类型(WEIXIN 或 ALIPAY)、支付地址和回调方法
     */
    public static void pay2(Context context, ViewGroup view, PayModel payModel) {
        // Returns without paying when payment is switched off or the network type is 0, showing a
        // toast in each case.
        if (!AppConfig.getInstance(context).payEnabled) {
            AppUtils.showToast(context, "你没有开通支付功能哦!");
            return;
        }
        if (AppUtils.getNetworkType(context) == 0) {
            AppUtils.showToast(context, "请链接网络！");
            return;
        }

        // The pay type is compared case-insensitively; types other than WEIXIN and ALIPAY, and an
        // empty forward URL, fall through without any action.
        if (payModel.getPaytype().equalsIgnoreCase("WEIXIN")) {
            if (!TextUtils.isEmpty(payModel.getForwardurl())) {
                String WX_APP_ID = context.getResources().getString(R.string.WX_APP_ID);
                if (TextUtils.isEmpty(WX_APP_ID)) {
                    AppUtils.showToast(context, "你没有填写微信APP_ID!");
                    return;
                }
                try {
                    // WeChat pay needs a class named <package>.wxapi.WXPayEntryActivity; if it
                    // cannot be loaded, a toast is shown and no payment starts.
                    Class.forName(context.getPackageName() + ".wxapi.WXPayEntryActivity");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "微信文件缺失!", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // The callback is stored before the payment starts; any exception from the
                    // WeChat component is only logged.
                    MainActivity.jsCallbackMethod = payModel.getCallbackMethod();
                    (new WechatComponent(context, WX_APP_ID, context.getString(R.string.WX_AppSecret))).pay(payModel.getForwardurl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (payModel.getPaytype().equalsIgnoreCase("ALIPAY")) {
            if (!TextUtils.isEmpty(payModel.getForwardurl())) {
                // As with WeChat, the callback name is recorded before the Alipay request starts.
                MainActivity.jsCallbackMethod = payModel.getCallbackMethod();
                new ALPay().pay2(context, payModel.getForwardurl());
            }
        }

    }

    /**
     * Acts only when the view is an X5Browser or a LocalBrowser, and returns silently for any
     * other view. The work is posted to the view's queue, so it runs on that view's thread.
     */
    public static void clearWebCache(final Context context, final ViewGroup view, final int flag) {
        if (!AppConfig.getInstance(context).clearCacheEnabled) {
            AppUtils.showToast(context, "您没有开通此功能哦");
            return;
        }

        final X5Browser webView = view instanceof X5Browser ? (X5Browser) view : null;
        final LocalBrowser browser = view instanceof LocalBrowser ? (LocalBrowser) view : null;

        if (webView == null && browser == null) {
            return;
        }
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {

                    // Repeated calls while the dialog is still showing reuse it rather than
                    // opening a second one.
                    if (loadingDialog == null || !loadingDialog.isShowing()) {
                        loadingDialog = new LoadingDialog(context);
                        loadingDialog.show();
                    }
                    webView.clearCache(true);
                    X5Browser.clearCacheFolder(context, flag);
                    // Clearing above runs synchronously, so the dialog stays up for about one
                    // second after it finishes.
                    dismissHandler.sendEmptyMessageDelayed(0, 1000);
                }
            });
        }
        if (browser != null) {
            browser.post(new Runnable() {
                @Override
                public void run() {

                    // Same dialog reuse rule as the X5Browser branch.
                    if (loadingDialog == null || !loadingDialog.isShowing()) {
                        loadingDialog = new LoadingDialog(context);
                        loadingDialog.show();
                    }
                    browser.clearCache(true);

                    LocalBrowser.clearCacheFolder(context, flag);

                    dismissHandler.sendEmptyMessageDelayed(0, 1000);
                }
            });
        }

    }

    /**
     * @param context
     * @param callbackMethod 扫码完成后的回调函数名
     * @return 已有相机权限并打开扫描时返回 true
     * @Title: openQrScanner
     * @Description:  打开二维码扫描
     **/
    public static boolean openQrScanner(final Context context, String callbackMethod) {
        // Returns true only when the camera permission is already granted and the scanner was
        // opened; every permission path returns false.
        int permission_camear = ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA);
        if (permission_camear != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // A stored "permission_camera_key" value means the permission has been requested
            // before. If so, and the system no longer shows a rationale, a dialog sends the user
            // to the app settings; otherwise the permission is requested.
            String camera_key_value = (String) PreferenceUtils.get(context, "permission_camera_key", "");
            if (!TextUtils.isEmpty(camera_key_value) && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.CAMERA)) {
                new AlertDialog.Builder(context)
                        .setMessage("需要您开启相机权限!")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("去开启", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Opens this app's details page in system settings; the result
                                // returns to MainActivity with request code 1100.
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                intent.setData(uri);
                                ((MainActivity) context).startActivityForResult(intent, 1100);
                            }
                        })
                        .create()
                        .show();
            } else {
                // The marker is written only on the first request, so later refusals can be told
                // apart from a first-time ask.
                if (TextUtils.isEmpty(camera_key_value)) {
                    PreferenceUtils.put(context, "permission_camera_key", "1");
                }
                // Request code 110; the grant result is delivered to MainActivity.
                ActivityCompat.requestPermissions((MainActivity) context, new String[]{android.Manifest.permission.CAMERA}, 110);
            }
            return false;
        } else {
            QRCodeComponent.open((Activity) context, callbackMethod);
            return true;
        }
    }

    /**
     * @param context
     * @param tagPushModel 标签推送数据模型
     * @return void
     * @Title: setPushTag
     * @Description: 绑定标签
     **/
    public static void setPushTag(Context context, ViewGroup view, TagPushModel tagPushModel) {
        // Tags are copied into a set to drop duplicates before anything else, even when push
        // tagging is switched off.
        Set<String> tag_set = new HashSet<>();
        for (String tag : tagPushModel.getTag()) {
            tag_set.add(tag);
        }
        AppConfig config = AppConfig.getInstance(context);
        // pushType "1" sends the whole tag set with its callback to JPush. "2" subscribes only the
        // first tag from the original list and stores the callback name in AppConstants. "3" and
        // any other value do nothing.
        if (config.pushEnabled && config.pushTagEnabled) {
            if ("1".equals(config.pushType)) {
                PushComponent.jpushSetTag(context, tag_set, tagPushModel.getCallbackMethod());
            } else if ("2".equals(config.pushType)) {
                PushComponent.miSubscribeTag(context, tagPushModel.getTag().get(0));
                AppConstants.tagCallbackMethod = tagPushModel.getCallbackMethod();
            } else if ("3".equals(config.pushType)) {

            }
        }
    }

}
