/*
 * Handles EventBus traffic for one WebFragment: menu command strings, plus typed EventBusMessage
 * requests for sharing, screenshot sharing, location, file downloads and an image viewer. It
 * answers the page by posting JavaScript callbacks into the fragment's browser view. Most requests
 * are acted on only when isCurrent finds this page resumed and on top of its tab container, while
 * any registered hook takes a "js_download" answer. Location state is kept per hook: the callback
 * name, one-shot or repeat mode, and whether updates are running. Permission answers loop back
 * through onActivityResutlForPermission to initLocation.
 */
package com.telvolio.webapp.eventbus;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.constants.AppConstants;
import com.telvolio.webapp.fragment.TabFragmentHolder;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.manager.PhotoResultHandler;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.service.DownloadFileExcutorService;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.HandlerHolder;
import com.telvolio.webapp.utils.ImageDownloader;
import com.telvolio.webapp.utils.ThirdPartyHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 一个WebFragment的事件订阅:菜单命令、分享、定位、下载、看图等作用在该页面上
 */
public class WebFragmentHook implements HookLifecycle {

    /**
     * This request code lets onActivityResutlForPermission pick out the answer to the location
     * permission request.
     */
    private static final int REQUEST_LOCATION = 1500;

    // 下载地址 -> 网页回调,DownloadFileExcutorService完成后以"js_download"返回地址
    private static final Map<String, String> downloadCallbacks = new HashMap<>();

    private WebFragment fragment;
    /**
     * Fetched lazily in initLocation and then reused.
     */
    private LocationManager locationManager;
    private String locationCallback;
    // "get_location"的type: 0 回调一次, 大于0 持续回调直到"get_location_cancel"
    private int locationType;
    /**
     * True while locationListener is registered with locationManager, so updates are never
     * requested twice and are removed only when they were added.
     */
    private boolean locating;
    private final Gson gson = new Gson();

    /**
     * Only location changes matter here; the provider status callbacks are left empty.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            answerLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void onCreateFragment(Fragment fragment) {
        // The cast requires a WebFragment and throws ClassCastException for anything else.
        this.fragment = (WebFragment) fragment;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // 页面重新显示时,网页还在等的定位继续
        if (!TextUtils.isEmpty(locationCallback)) {
            initLocation();
        }
    }

    @Override
    public void onDestory() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // WebFragment makes a new hook for each view, so the updates of this one end here.
        if (locationManager != null && locating) {
            locationManager.removeUpdates(locationListener);
            locating = false;
        }
    }

    public boolean isResit() {
        return EventBus.getDefault().isRegistered(this);
    }

    /**
     * 只有当前显示的页面响应:所在Tab已显示(resumed)且是容器最上层的fragment
     */
    private boolean isCurrent() {
        // Once resumed, a fragment with no TabFragmentHolder parent counts as current.
        if (fragment == null || !fragment.isResumed()) {
            return false;
        }
        if (fragment.getParentFragment() instanceof TabFragmentHolder) {
            // This is an identity comparison, so only the container's top fragment passes.
            return ((TabFragmentHolder) fragment.getParentFragment()).getCurrentFragment() == fragment;
        }
        return true;
    }

    // **************************************************
    // 菜单命令
    // **************************************************
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommand(String cmd) {
        if (TextUtils.isEmpty(cmd) || !isCurrent()) {
            return;
        }
        // Named commands map to fixed function codes for fragment.getFunction; for example,
        // "reload" sends "7".
        switch (cmd) {
            case "share":
                getShare();
                break;
            case "qrzxing":
                fragment.getFunction("1");
                break;
            case "clearCache":
                fragment.getFunction("3");
                break;
            case "goForward":
                fragment.getFunction("5");
                break;
            case "goBack":
                fragment.getFunction("6");
                break;
            case "reload":
                fragment.getFunction("7");
                break;
            default:
                // 左侧菜单的cmd: 功能编号交给getFunction,其他按脚本发给网页
                if (Pattern.matches("\\d+", cmd)) {
                    fragment.getFunction(cmd);
                } else {
                    fragment.postJS(cmd);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {
        if (message.type == null) {
            return;
        }
        // The download answer goes to whichever page hook is registered; the map hands it out once.
        if ("js_download".equals(message.type)) {
            answerDownload((String) message.getObject(), message.arg);
            return;
        }
        if (!isCurrent()) {
            return;
        }
        switch (message.type) {
            case "shareImage":
                shareImage((ShareItem) message.getObject());
                break;
            case "shareCutImage":
                // The "data" entry of getMapData is a ShareItem JSON string or null.
                shareCutImage(message.getMapData().get("data"));
                break;
            case "get_location":
                // A new request replaces any earlier callback and mode.
                locationCallback = (String) message.getObject();
                locationType = message.arg;
                initLocation();
                break;
            case "get_location_cancel":
                stopLocation();
                break;
            case "download_file":
            case "download_file_path":
                startDownload(message.getMapData());
                break;
            case "showImages":
                List<String> images = message.getArgs();
                // Titles may be null. The viewer opens at the first image and uses message.arg as
                // its orientation mode.
                showWebImage(images, (List<String>) message.getObject(), 0, message.arg);
                break;
        }
    }

    // **************************************************
    // 分享
    // **************************************************

    /**
     * 分享当前页面(标题 + 地址)
     */
    public void getShare() {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        String url = fragment.getUrl();
        String title = "";
        ViewGroup browser = fragment.getBrowser();
        // If the browser view is neither a WebView nor an X5Browser, the title stays an empty
        // string.
        if (browser instanceof WebView) {
            title = ((WebView) browser).getTitle();
        } else if (browser instanceof X5Browser) {
            title = ((X5Browser) browser).getTitle();
        }
        ShareItem item = new ShareItem(title, url, "", url, "");
        // Share type 0 is used here, while shareImageFile uses 1 for images.
        ThirdPartyHelper.share(fragment.getActivity(), item, 0);
    }

    /**
     * 网页的shareImage: 先下载图片,再按图片分享
     */
    private void shareImage(final ShareItem item) {
        final Activity activity = fragment.getActivity();
        ImageDownloader.downloadImage(item.imageurl, AppConstants.downloadDir, "shareImage.png", new ImageDownloader.DownloadCallback() {
            @Override
            public void getDownPath(final String path) {
                // The download reports back through the callback, and the result is posted through
                // HandlerHolder's handler before any toast or share. An empty path means the
                // download failed.
                HandlerHolder.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(path)) {
                            AppUtils.showToast(activity, "图片下载失败");
                        } else {
                            shareImageFile(activity, item, path);
                        }
                    }
                });
            }

            @Override
            public void onDownPath(List<String> paths) {
            }
        });
    }

    /**
     * 网页的shareCutImage: 截取当前网页,按图片分享;data是分享信息(ShareItem的json,可为空)
     */
    private void shareCutImage(String data) {
        Activity activity = fragment.getActivity();
        ShareItem item = null;
        try {
            // Gson returns null for null input, and malformed JSON is caught, so both cases end
            // with an empty ShareItem.
            item = gson.fromJson(data, ShareItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (item == null) {
            item = new ShareItem();
        }
        ViewGroup browser = fragment.getBrowser();
        // A view that is not yet laid out has zero size, and createBitmap throws on a zero
        // dimension, so that case ends in a failure toast.
        if (browser == null || browser.getWidth() <= 0 || browser.getHeight() <= 0) {
            AppUtils.showToast(activity, "截图失败");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(browser.getWidth(), browser.getHeight(), Bitmap.Config.ARGB_8888);
        // Only the browser view's on-screen size is drawn, not the full page height.
        browser.draw(new Canvas(bitmap));
        // The file name is fixed, so each capture overwrites the previous one in the cache
        // directory.
        File file = new File(activity.getCacheDir(), "shareCutImage.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.showToast(activity, "截图失败");
            return;
        } finally {
            // recycle in finally frees the pixels on both the success and the error path, after
            // compress has finished writing.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // This is reached only when the file was written without an IOException.
        shareImageFile(activity, item, file.getAbsolutePath());
    }

    /**
     * 与Bridge.share相同: 指定平台直接分享,否则弹出分享面板;类型1为图片
     */
    private void shareImageFile(Activity activity, ShareItem item, String path) {
        // Platform names are matched to SHARE_MEDIA constants case-insensitively. If none matches,
        // the loop ends without sharing.
        if (!TextUtils.isEmpty(item.platform)) {
            for (SHARE_MEDIA shareMedia : SHARE_MEDIA.values()) {
                if (shareMedia.toString().equalsIgnoreCase(item.platform)) {
                    PhotoResultHandler.getInstance(activity).share(shareMedia, item.title, item.content,
                            item.targetUrl, path, 1, item.callbackMethod);
                    break;
                }
            }
        } else {
            // The share panel takes the image from item.imageurl, so the local path replaces
            // whatever URL was there.
            item.imageurl = path;
            ThirdPartyHelper.share(activity, item, 1);
        }
    }

    // **************************************************
    // 看图
    // **************************************************

    /**
     * @param mode ViewPagerActivity的方向: 1 竖屏, 2 横屏, 3 随传感器
     */
    public void showWebImage(List<String> urls, List<String> titles, int index, int mode) {
        if (fragment == null || urls == null || urls.isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        // The lists are copied into ArrayList, the type that putStringArrayList takes.
        bundle.putStringArrayList("list_image", new ArrayList<>(urls));
        if (titles != null) {
            bundle.putStringArrayList("image_titles", new ArrayList<>(titles));
        }
        bundle.putInt("index", index);
        // The orientation travels as a string, so mode 2 becomes "2".
        bundle.putString("orientation", String.valueOf(mode));
        Intent intent = new Intent(fragment.getActivity(), ViewPagerActivity.class);
        intent.putExtra("bundle", bundle);
        fragment.startActivity(intent);
    }

    // **************************************************
    // 下载
    // **************************************************
    private void startDownload(Map<String, String> mapData) {
        String data = mapData.get("data");
        String callback = mapData.get("callback");
        String type = mapData.get("type");
        String path = mapData.get("path");
        // Without a URL there is nothing to download and nothing to key the callback by.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        urls.add(data);
        // The key is the URL, so a second request for the same URL before the first answer
        // replaces the stored callback.
        downloadCallbacks.put(data, callback);
        // DownloadFileExcutorService: type 1 应用目录, 2 外部存储下的path
        Intent intent = new Intent(fragment.getActivity(), DownloadFileExcutorService.class);
        // Any type other than "2", including null, selects 1.
        intent.putExtra("type", "2".equals(type) ? 2 : 1);
        intent.putStringArrayListExtra("urls", urls);
        if (path != null) {
            intent.putExtra("path", path);
        }
        fragment.getActivity().startService(intent);
    }

    private void answerDownload(String url, int success) {
        // remove hands the callback out only once, so a repeated answer for the same URL finds
        // nothing. success reaches the page as a string, so 1 becomes "1".
        String callback = downloadCallbacks.remove(url);
        if (TextUtils.isEmpty(callback) || fragment == null || fragment.getBrowser() == null) {
            return;
        }
        String script = JavaScriptUtils.geneciCallbackFunction(callback, String.valueOf(success));
        JavaScriptUtils.postJsInWebView(fragment.getActivity(), fragment.getBrowser(), script);
    }

    // **************************************************
    // 定位
    // **************************************************

    /**
     * 开始定位;没有定位权限时,有网页回调在等才去申请
     */
    public void initLocation() {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // Either the fine or the coarse permission is enough, and only when both are missing does
        // it go to the permission branch.
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // With no waiting callback, the method returns without prompting.
            if (!TextUtils.isEmpty(locationCallback)) {
                fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            }
            return;
        }
        if (locationManager == null) {
            locationManager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        }
        List<String> providers = locationManager.getProviders(true);
        String provider = null;
        // getProviders(true) lists only enabled providers, and GPS is preferred over network when
        // both are enabled.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        if (provider == null) {
            if (!TextUtils.isEmpty(locationCallback)) {
                AppUtils.showToast(activity, "请打开定位服务");
            }
            return;
        }
        if (!locating) {
            // Updates come every 1000 ms with no minimum distance. They are delivered on the main
            // looper, so answerLocation runs on the UI thread.
            locationManager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
            locating = true;
        }
        // The last known fix answers the page at once, before the first update arrives. In
        // one-shot mode this clears the callback.
        Location last = locationManager.getLastKnownLocation(provider);
        if (last != null) {
            answerLocation(last);
        }
    }

    public void stopLocation() {
        if (locationManager != null && locating) {
            locationManager.removeUpdates(locationListener);
        }
        // These are reset even when no updates ran, so a request still waiting on permission is
        // dropped as well.
        locating = false;
        locationCallback = null;
    }

    private void answerLocation(Location location) {
        // Updates keep arriving after a one-shot answer, because locating stays true, but with the
        // callback cleared they are ignored here.
        if (TextUtils.isEmpty(locationCallback) || fragment == null || fragment.getBrowser() == null) {
            return;
        }
        // The page receives a JSON object with numeric lat and lng fields.
        Map<String, Double> data = new HashMap<>();
        data.put("lat", location.getLatitude());
        data.put("lng", location.getLongitude());
        String script = JavaScriptUtils.geneciCallbackFunction(locationCallback, gson.toJson(data));
        JavaScriptUtils.postJsInWebView(fragment.getActivity(), fragment.getBrowser(), script);
        // Type 0 answers once. Any other value keeps the callback for later updates until
        // stopLocation clears it.
        if (locationType == 0) {
            locationCallback = null;
        }
    }

    // **************************************************
    // 回调
    // **************************************************

    /**
     * @return true 表示结果已处理
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // No activity result belongs to this hook, so it never claims one.
        return false;
    }

    public boolean onActivityResutlForPermission(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_LOCATION) {
            return false;
        }
        boolean granted = false;
        // The request counts as granted if either permission was granted. An empty result array,
        // as when the request is interrupted, counts as denied.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
        }
        if (granted) {
            initLocation();
        } else {
            AppUtils.showToast(fragment.getActivity(), "没有定位权限");
            // Dropping the callback means a later onCreateFragment will not call initLocation and
            // ask again.
            locationCallback = null;
        }
        return true;
    }
}
