/*
 * Runs sharing for the page: one instance holds the platform keys, read from string resources and
 * overridable by the setters, plus the content stored by shareContent. shareTo shows a dialog of
 * the non-null platforms and, on a pick, calls share, which records the JavaScript callback name
 * in ThirdPartyHelper and hands off to the WeChat, Tencent or Weibo component, opens the link in a
 * viewer, or copies it. shareContent must run before shareTo, since the dialog reads the stored
 * fields only when an item is tapped. Results go back to the page through the local broadcast sent
 * by notifyShareResult.
 */
package com.telvolio.webapp.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.component.qq.TencentComponent;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.ThirdPartyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享: 分享面板、单个平台分享、系统多图分享
 */
public class PhotoResultHandler {

    /**
     * 分享结果 (weibo_share_callback 的 code): 网页收到 1 成功, 0 取消, 2 失败
     */
    public static final int SHARE_OK = 0;
    public static final int SHARE_CANCEL = 1;
    public static final int SHARE_FAIL = 2;

    private static PhotoResultHandler instance;

    /**
     * Replaced on every getInstance(context) call, so dialogs and intents use the most recent
     * caller; the QQ and Weibo paths cast it to Activity.
     */
    private Context mContext;
    private String mQqAppId;
    private String mWxAppId;
    private String mWxAppSecret;
    private String mSinaKey;

    /**
     * Set by shareContent and read when a shareTo dialog item is clicked, so a later shareContent
     * call changes what an already open dialog shares.
     */
    private String mTitle;
    private String mContent;
    private String mImageUrl;
    private String mTargetUrl;
    private int mType;

    /**
     * Keys start from string resources; the setters below overwrite them on the shared instance.
     */
    private PhotoResultHandler(Context context) {
        mQqAppId = context.getString(R.string.QQ_APP_ID);
        mWxAppId = context.getString(R.string.WX_APP_ID);
        mWxAppSecret = context.getString(R.string.WX_AppSecret);
        mSinaKey = context.getString(R.string.SINA_APP_KEY);
    }

    /**
     * 单例, context 为发起分享的 Activity
     */
    public static synchronized PhotoResultHandler getInstance(Context context) {
        // Only the first call builds the instance, so the resource keys come from that first
        // context.
        if (instance == null) {
            instance = new PhotoResultHandler(context);
        }
        instance.mContext = context;
        return instance;
    }

    /**
     * 拍照返回 (10130): 分享不经过相机, 应用中也没有发起 10130 的地方
     */
    public static void handleCameraResult() {
    }

    public PhotoResultHandler setQqKeys(String appId, String appSecret) {
        mQqAppId = appId;
        return this;
    }

    public PhotoResultHandler setQqAuth(String appId, String appSecret) {
        mQqAppId = appId;
        return this;
    }

    public PhotoResultHandler setWxKeys(String appId, String appSecret) {
        mWxAppId = appId;
        mWxAppSecret = appSecret;
        return this;
    }

    public PhotoResultHandler setSinaKey(String appKey) {
        mSinaKey = appKey;
        return this;
    }

    /**
     * 分享面板要分享的内容
     *
     * @param type     0 图文链接, 1 本地图片
     */
    public void shareContent(String title, String content, String imageUrl, String targetUrl, int type) {
        mTitle = title;
        mContent = content;
        mImageUrl = imageUrl;
        mTargetUrl = targetUrl;
        mType = type;
    }

    /**
     * 分享面板, 列出不为 null 的平台
     */
    public void shareTo(SHARE_MEDIA... medias) {
        // Null entries are dropped so the dialog's which index maps straight into this list; e.g.
        // (WEIXIN, null, QQ) gives two rows, and row 1 is QQ.
        final List<SHARE_MEDIA> list = new ArrayList<>();
        for (SHARE_MEDIA media : medias) {
            if (media != null) {
                list.add(media);
            }
        }
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = getName(list.get(i));
        }
        new AlertDialog.Builder(mContext)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the callback already held in ThirdPartyHelper, so share's
                        // assignment leaves it unchanged.
                        share(list.get(which), mTitle, mContent, mTargetUrl, mImageUrl, mType, ThirdPartyHelper.callbackMethod);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Any value without a case, which here is only COPY, gets the copy-link label.
     */
    private static String getName(SHARE_MEDIA media) {
        switch (media) {
            case WEIXIN:
                return "微信好友";
            case WEIXIN_TIMELINE:
                return "微信朋友圈";
            case QQ:
                return "QQ好友";
            case QZONE:
                return "QQ空间";
            case SINA:
                return "新浪微博";
            case BROWSER:
                return "在浏览器中打开";
            default:
                return "复制链接";
        }
    }

    /**
     * 分享到一个平台
     *
     * @param type     0 图文链接, 1 本地图片 (imageUrl 为文件路径)
     * @param callback 分享结果回调的js函数
     */
    public void share(SHARE_MEDIA media, String title, String content, String targetUrl, String imageUrl, int type, String callback) {
        // Stored before dispatch so whichever component later reports a result can look up the
        // page's callback.
        ThirdPartyHelper.callbackMethod = callback;
        // Falls back to imageUrl when targetUrl is null or empty; e.g. a local picture share with
        // no target uses the file path as the link.
        String link = TextUtils.isEmpty(targetUrl) ? imageUrl : targetUrl;
        switch (media) {
            case WEIXIN:
            case WEIXIN_TIMELINE:
                new WechatComponent(mContext, mWxAppId, mWxAppSecret)
                        .share(media == SHARE_MEDIA.WEIXIN_TIMELINE, title, content, targetUrl, imageUrl, type);
                break;
            case QQ:
            case QZONE:
                // Needs mContext to be an Activity, otherwise the cast throws ClassCastException.
                TencentComponent.share((Activity) mContext, mQqAppId, media == SHARE_MEDIA.QZONE, title, content, targetUrl, imageUrl, type);
                break;
            case SINA:
                WeiboComponent.share((Activity) mContext, mSinaKey, title, content, targetUrl, imageUrl, type);
                break;
            case BROWSER:
                if (TextUtils.isEmpty(link)) {
                    return;
                }
                // A leading slash marks a local file path, which AppUtils.getFileUri turns into a
                // URI; anything else is parsed as it stands.
                Uri uri = link.startsWith("/") ? AppUtils.getFileUri(mContext, link, true) : Uri.parse(link);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Lets the receiving app read a URI handed out by getFileUri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(intent);
                break;
            case COPY:
                AppUtils.copyToClipboard(mContext, link);
                AppUtils.showToast(mContext, "复制成功");
                break;
        }
    }

    /**
     * 系统分享多张本地图片
     */
    public static void shareImages(Context context, String description, List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            // Every path goes through getFileUri; the read flag below lets the chosen app open
            // them.
            uris.add(AppUtils.getFileUri(context, path, true));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra(Intent.EXTRA_TEXT, description);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // createChooser makes the picker appear even when only one app could take the intent.
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }

    /**
     * 分享结果交给网页: WebFragment 收到 weibo_share_callback 后回调 ThirdPartyHelper.callbackMethod
     */
    public static void notifyShareResult(Context context, int code) {
        // Sent through LocalBroadcastManager, so only receivers registered with it inside this
        // process get the code.
        Intent intent = new Intent(WeiboComponent.SHARE_ACTION);
        intent.putExtra("code", code);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
