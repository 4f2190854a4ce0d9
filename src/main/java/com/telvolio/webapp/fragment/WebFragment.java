/*
 * Hosts one web page in a pull-to-refresh layout and connects that page's events and JavaScript
 * bridge calls to the host MainActivity's navigation bar, tab bar, menus and system bars. The
 * browser is either LocalBrowser or X5Browser, picked by isLocalWebview(), and every
 * browser-facing method branches the same way. onCreateView chooses a layout and registers a local
 * broadcast receiver, then initView and initWebview load the start URL and wire the listeners.
 * Page start, progress, ready and error callbacks drive the loading timer, the progress bar, the
 * error layout and injected scripts, and they apply per-URL PartItem settings through setConfig
 * and control(). Bridge calls made with mode "1" are saved in the IS_LONG_* fields, so control()
 * can apply them again whenever no PartItem matches.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.flyco.systembar.SystemBarHelper;
import com.jsyh.fingerpirnt.FingerprintChecker;
import com.jsyh.fingerpirnt.base.BaseFingerprint;
import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.browser.listeners.LocalBrowserClientListener;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.component.QRCodeComponent;
import com.telvolio.webapp.component.SportStepCommponent;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.constants.AppConstants;
import com.telvolio.webapp.dialog.BrowserListDialog;
import com.telvolio.webapp.dialog.ConfirmDialog;
import com.telvolio.webapp.dialog.ChooserDialog.UploadListener;
import com.telvolio.webapp.eventbus.HookLifecycle;
import com.telvolio.webapp.eventbus.WebFragmentHook;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.PartItem;
import com.telvolio.webapp.utils.ImageDownloader;
import com.telvolio.webapp.utils.NoticeDialog;
import com.telvolio.webapp.utils.PermissionUtils;
import com.telvolio.webapp.utils.PreferenceUtils;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.utils.ScreenshotUtils;
import com.telvolio.webapp.utils.ThirdPartyHelper;
import com.telvolio.webapp.utils.ViewAnimUtils;
import com.telvolio.webapp.utils.HandlerHolder;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.views.ActionMenuPopup;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.FilePickerConst;
import droidninja.filepicker.PickerManager;
import droidninja.filepicker.utils.ImageCaptureManager;
import droidninja.filepicker.utils.Orientation;
import me.yokeyword.swipebackfragment.SwipeBackLayout;
import com.bumptech.glide.request.RequestOptions;

/**
 * Implements the bridge, touch, upload, tab-reselect and refresh callbacks so the browsers,
 * dialogs, refresh layout and tab host all call back into this one object. onClick is overridden
 * and the object is passed to setOnClickListener, so the superclass must supply
 * View.OnClickListener.
 */
public class WebFragment extends BaseFragment implements DialogInterface.OnCancelListener, View.OnLongClickListener
        , AdapterView.OnItemClickListener, WebJsToNativeCallback, WebTouchLisetner, UploadListener
        , TabReselectListener, OnRefreshListener {
    /**
     * Stays true until the first page finishes, fails or the loading timer fires. Whichever
     * happens first posts a single CheckUpdate(1) event and clears the flag. An argument bundle
     * can set it false from the start.
     */
    private boolean isFirstLoad = true;
    private ViewStub mErrorStub;
    public X5Browser x5Browser;
    private LocalBrowser localBrowser;
    private ConfirmDialog qrDialog;

    /**
     * Cached navigation title. setNavTitle leaves it alone while a PartItem matches and it is
     * non-empty. setTitleText shows it whenever the tab's own title does not apply.
     */
    private String titleText = "";
    private MainActivity mMainActivity;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * Volatile because the UI-thread callbacks write these two fields and LoadTimerThread reads
     * them once per second.
     */
    private volatile int timer = 0;
    private volatile int loadProgress = 0;
    /**
     * Fallback timeout in seconds, used when the 70% or 100% loading-time setting is an empty
     * string.
     */
    private int defautl_time = 20;
    /**
     * The timer thread that is currently valid. Each LoadTimerThread loops only while this field
     * still points to it, so replacing the field in start() or clearing it in TimingStop ends the
     * old thread after its current sleep.
     */
    private volatile LoadTimerThread thread;
    /**
     * Seconds allowed to reach 70% progress and 100% progress before the reload dialog is shown.
     * Both are parsed in initView.
     */
    private int loadingTime_70;
    private int loadingTime_100;
    private ProgressBar webProgress;

    /**
     * True for a tab's root fragment. Such a fragment returns its view without the swipe-back
     * wrapper and detaches that view from its parent in onDestroyView.
     */
    public boolean isTab;
    /**
     * Last progress value drawn on the bar. A stored value of 100 makes the next progress callback
     * schedule the bar's hide and reset this field to 0.
     */
    private int webProgressPer = 0;
    private String url;
    /**
     * Position of this fragment's tab in uiConfig's tab bar items. It is used to look up the tab's
     * configured URL, local URL and title, so it must be a valid index for that list.
     */
    private int index;
    private int rootLayoutId;
    /**
     * True while the current URL matches a PartItem pattern. In that state control() returns early
     * and setNavTitle keeps the part's title.
     */
    private boolean isPart = false;
    /**
     * Values set by bridge calls with mode "1". An empty string means "use the app config", and
     * control() reapplies any non-empty value each time it runs without a matching PartItem.
     */
    private String IS_LONG_REFRESH = "", IS_LONG_BOTTOM = "", IS_LONG_NAVIGATE = "", IS_LONG_NAV_ALPHA = ""
            , IS_LONG_TAB_ALPHA = "", IS_LONG_LEFT_BUTTON_FUNCTION = ""
            , IS_LONG_LEFT_BUTTON_IMG = "", IS_LONG_RIGHT_BUTTON_FUNCTION = "",
            IS_LONG_RIGHT_BUTTON_IMG = "",IS_LONG_NAVBAR_COLOR = "",IS_LONG_TABBAR_COLOR = "";

    /**
     * URL for which setConfig last ran. The progress callbacks compare against it, so the part and
     * navigation settings are applied once per URL change rather than on every progress tick.
     */
    private String rememberUrl = "";
    /**
     * Function codes run by getFunction when the left or right navigation button is clicked. They
     * are set from the config, from a PartItem, or from the bridge.
     */
    private String leftBtnFunction;
    private String rightBtnFunction;
    private BottomSheetDialog bottomSheetDialog;
    private ActionMenuPopup popuWindow;
    private List<ResolveInfo> browserList;

    private AudioManager audioManager;

    private FingerprintChecker mFingerprintIdentify;
    /**
     * webError is set by pageErrorListener so the local pageReadyListener keeps the browser
     * hidden. webLoadOk stops the progress callbacks from injecting scripts more than once per
     * page.
     */
    boolean webError = false;
    boolean webLoadOk = false;
    private WebFragmentHook hook;

    /**
     * Created in onActivityCreated. It supplies the camera intent for request code 257 and, later,
     * the path of the captured photo.
     */
    private ImageCaptureManager imageCaptureManager;

    private Uri[] results;

    private WebReceiver broadcastReceiver;
    /**
     * Suppresses the loading dialog in pageStartedListener for pull-to-refresh and for reselect
     * type "2". pageReadyListener clears it.
     */
    private boolean isPullRefreshAction;
    /**
     * Read from the arguments. When true, initWebview loads the argument URL as given, and the
     * first onBackStackChanged skips reapplying the config.
     */
    private boolean newFragment;
    private ClassicsHeader header;

    /**
     * Sets no arguments, so onCreate skips the bundle and the fields keep their defaults (index 0,
     * isTab false).
     */
    public static WebFragment newInstance() {
        WebFragment fragment = new WebFragment();
        return fragment;
    }

    /**
     * Applies the layer type to whichever browser isLocalWebview selects; that browser must
     * already be created by initWebview.
     */
    public void setBrowserLayerType(int layerType) {
        if (AppUtils.isLocalWebview(getContext())) {
            localBrowser.setLayerType(layerType, null);
        } else {
            x5Browser.setLayerType(layerType, null);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, because the cast throws ClassCastException otherwise.
        // Most navigation and tab code later goes through this reference.
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bd = getArguments();
        if (bd != null) {
            // Missing keys give false, 0 or null. A null title is handled because the title checks
            // use TextUtils.isEmpty.
            isFirstLoad = bd.getBoolean("isFirstLoad");
            titleText = bd.getString("titleText");
            url = bd.getString("url");
            index = bd.getInt("tab_index");
            isTab = bd.getBoolean("is_tab");
            newFragment = bd.getBoolean("newFragment");
        }
        //声明AudioManager对象
        audioManager = (AudioManager) mMainActivity.getSystemService(Context.AUDIO_SERVICE);
        // The listener has no body; it serves as the token that onPause passes to
        // requestAudioFocus and onResume passes to abandonAudioFocus.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };
    }
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new hook is created and given this fragment on each view creation, and onDestroyView
        // releases it.
        hook = new WebFragmentHook();
        hook.onCreateFragment(this);

        // The receiver listens for the push-tag, push-token, long-press QR, share and login
        // actions. It is registered here and unregistered in onDestroyView, so each view creation
        // has exactly one registration.
        broadcastReceiver = new WebReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.com.jsyh.pushlibrary.jpush.setTag");
        filter.addAction("com.telvolio.webapp.activity.MainActivity.Mi");
        filter.addAction("com.momo.zxing.utils.LongClickImage");
        filter.addAction("weibo_share_callback");
        filter.addAction("weibo_login_callback");
        filter.addAction("hw_push_callback");//华为厂商 token
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, filter);
        //避免多次从xml中加载布局文件
        if (mRootView == null) {
            // Picks one of four layouts. The "full" variants are used when fullScreen is valid and
            // the navigation bar is shown, and webViewType "1" picks the X5 layouts. The chosen
            // layout must contain the browser id that initWebview looks up for the browser chosen
            // by isLocalWebview.
            if (AppUtils.isValid(mAppConfig.fullScreen) && mAppConfig.showNavBar) {
                if ("1".equals(mAppConfig.webViewType)) {
                    rootLayoutId = R.layout.fragment_x5_web_full;
                } else {
                    rootLayoutId = R.layout.fragment_local_web_full;
                }
            } else {
                if ("1".equals(mAppConfig.webViewType)) {
                    rootLayoutId = R.layout.fragment_x5_web;
                } else {
                    rootLayoutId = R.layout.fragment_local_web;
                }
            }
            mRootView = inflater.inflate(rootLayoutId, container, false);
            //初始化控件等操作
            initView(mRootView);
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        // Non-tab fragments are wrapped in a SwipeBackLayout. The instanceof check keeps a reused
        // root view from being wrapped twice.
        if (isTab) {
            return mRootView;
        } else {
            if (!(mRootView instanceof SwipeBackLayout)) {
                mRootView = attachToSwipeBack(mRootView);
                return mRootView;
            } else {
                return mRootView;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any loading dialog still open from a previous page is closed when the fragment returns
        // to the foreground.
        if (loadingView != null) {
            loadingView.dismiss();
        }
        if (isLocalWebview()) {
            if (localBrowser != null) {
                localBrowser.onResume();
            }
        } else {
            if (x5Browser != null) {
                x5Browser.onResume();
            }
        }
        // The activity-wide left-button code, when set, replaces this fragment's own, so the left
        // button runs the most recently set function.
        if (!TextUtils.isEmpty(((MainActivity) getActivity()).dynamicLeftNavigation)) {
            leftBtnFunction = ((MainActivity) getActivity()).dynamicLeftNavigation;
        }
        //截屏监听

        if (mMainActivity.startScreenshort) {
            if (mMainActivity.contentObserver == null) {
                mMainActivity.contentObserver = ScreenshotUtils.registerObserver(getActivity());
            }
        }
        // Unless audioFocusMode is "1", resuming releases the transient focus that onPause
        // requested.
        if (audioManager != null&& !AppConstants.audioFocusMode.equals("1"))
            audioManager.abandonAudioFocus(audioFocusListener);
    }

    @Override
    public void onPause() {
        Log.e("tag", "onPause :" + getUrl());
        if (loadingView != null) {
            loadingView.dismiss();
        }
        if (isLocalWebview()) {
            if (localBrowser != null) {
                localBrowser.onPause();
            }
        } else {
            if (x5Browser != null) {
                x5Browser.onPause();
            }
        }
        //指纹
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }
        // Requests transient audio focus while paused, retrying until it is granted. Each failed
        // request increments i, and the tenth failure makes i reach 10 and stops the loop, so at
        // most ten requests are made.
        if (audioManager != null&& !AppConstants.audioFocusMode.equals("1")) {
            int i = 0;
            while (audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                if (++i >= 10)
                    break;
            }
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("tag", "onStop :" + getUrl());
    }

    @Override
    public void onDestroyView() {
        Log.e("tag", "onDestoryView :" + getUrl());
        if (loadingView != null) {
            loadingView.dismiss();
        }
        // The hook is released and the receiver unregistered here, matching the two registrations
        // in onCreateView.
        hook.onDestory();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
        // A tab's cached root is detached so the next onCreateView can attach it to a new
        // container.
        if (isTab) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location updates, cancels any fingerprint scan and destroys whichever browser
        // exists. Only one of the two browser fields is ever set.
        hook.stopLocation();

        //指纹
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }
        //在这里释放内存
        if (isLocalWebview()) {
            if (localBrowser != null) {
                localBrowser.destroy();
            }
        } else {
            if (x5Browser != null) {
                x5Browser.destroy();
            }
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        // Hides the activity title view when showTitle is off.
        if (!mAppConfig.showTitle) {
            ((MainActivity) getActivity()).title.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView(View view) {
        // Thresholds come from config strings; an empty string gives 20 seconds. A non-numeric
        // value throws NumberFormatException here.
        if (TextUtils.isEmpty(mAppConfig.loadingTime70)) {
            loadingTime_70 = defautl_time;
        } else {
            loadingTime_70 = Integer.parseInt(mAppConfig.loadingTime70);
        }
        if (TextUtils.isEmpty(mAppConfig.loadingTime100)) {
            loadingTime_100 = defautl_time;
        } else {
            loadingTime_100 = Integer.parseInt(mAppConfig.loadingTime100);
        }
        mErrorStub = view.findViewById(R.id.vsErrorLayout);

        webProgress = view.findViewById(R.id.webProgress);
        webProgress.setMax(100);
        if (!mAppConfig.showProgress) {
            webProgress.setVisibility(View.GONE);
        }
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        //处理沉浸式标题栏重叠问题
        if (AppUtils.isValid(mAppConfig.immersive) && !AppUtils.isValid(mAppConfig.fullScreen)) {
            int paddingTop = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                    ? SystemBarHelper.getStatusBarHeight(getContext()) * 2 : SystemBarHelper.getStatusBarHeight(getContext());
            mRefreshLayout.setPadding(mRefreshLayout.getPaddingLeft(), paddingTop,
                    mRefreshLayout.getPaddingRight(), mRefreshLayout.getPaddingBottom());
            mRefreshLayout.requestLayout();
        }
        header = view.findViewById(R.id.header);
        header.setPrimaryColor(Color.WHITE);
        // Pull-to-refresh starts from the config value. Later onJsRefreshEnable and control() can
        // change it.
        mRefreshLayout.setEnableRefresh(mAppConfig.refreshEnabled);
        mRefreshLayout.setOnRefreshListener(this);

        //初始化browser
        initWebview(view);

        // Location is started only when enabled, and onDestroy stops it through the hook.
        if (mAppConfig.locationEnabled) {
            hook.initLocation();
        }

        // Remote debugging of web contents follows whether the app is debuggable; this static call
        // needs KitKat or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(AppUtils.isDebuggable(getContext()));
        }

    }



    /**
     * Finds the browser view, attaches the JS bridge and callbacks, and loads the first URL. The
     * ids looked up here must exist in the layout chosen in onCreateView.
     */
    private void initWebview(View view) {
        if (isLocalWebview()) {
            localBrowser = view.findViewById(R.id.localBrowser);
            localBrowser.setBridge(getActivity(), this);
            localBrowser.setJsToNavite(getActivity(), this);
            // The touch listener always returns false, so every touch still reaches the browser's
            // own handling.
            localBrowser.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });
            localBrowser.setVerticalScrollBarEnabled(false);
            // Full-screen video is shown in the activity's frameLayout, and the activity receives
            // the full-view callbacks.
            localBrowser.setVideoFullView(getActivity().findViewById(R.id.frameLayout));

            localBrowser.setVideoFullViewCallback(mMainActivity);

            initLocalBrowserLinstener();
            // Loads the tab's configured URL instead of the argument URL only if all four hold:
            // this is not a new fragment, the tab URL is set, it differs from the argument URL,
            // and the tab has no local URL. For example, tab URL "a", argument "b" and no local
            // URL loads "a". Otherwise the argument URL loads.
            if (!newFragment && !TextUtils.isEmpty(mAppConfig.uiConfig.getTabBar().getItems().get(index).getUrl())
                    && !mAppConfig.uiConfig.getTabBar().getItems().get(index).getUrl().equals(url) &&
                    TextUtils.isEmpty(mAppConfig.uiConfig.getTabBar().getItems().get(index).getLocalUrl())) {
                localBrowser.loadUrl(mAppConfig.uiConfig.getTabBar().getItems().get(index).getUrl());
            } else {
                localBrowser.loadUrl(url);
            }
        } else {
            x5Browser = view.findViewById(R.id.browser);
            x5Browser.setVisibility(View.VISIBLE);
            x5Browser.setBridge(getActivity(), this);
            x5Browser.setJsToNavite(getActivity(), this);
            x5Browser.getView().setVerticalScrollBarEnabled(false);
            x5Browser.setVideoFullView(getActivity().findViewById(R.id.frameLayout));

            x5BrowserListener();

            // Same start-URL rule as the local branch, applied to the X5 browser.
            if (!newFragment && !TextUtils.isEmpty(mAppConfig.uiConfig.getTabBar().getItems().get(index).getUrl())
                    && !mAppConfig.uiConfig.getTabBar().getItems().get(index).getUrl().equals(url) &&
                    TextUtils.isEmpty(mAppConfig.uiConfig.getTabBar().getItems().get(index).getLocalUrl())) {
                x5Browser.loadUrl(mAppConfig.uiConfig.getTabBar().getItems().get(index).getUrl());
            } else {
                x5Browser.loadUrl(url);
            }
            // With videoFullScreen on, passes video parameters through the X5 extension. Any
            // exception is printed and ignored, so the page still loads.
            if (mAppConfig.videoFullScreen) {
                //视频初始化
                Bundle data = new Bundle();
                data.putBoolean("standardFullScreen", false);
                data.putBoolean("supportLiteWnd", false);
                data.putInt("DefaultVideoScreen", 2);
                try {
                    if (x5Browser.getX5BrowserChromeClient() != null) {
                        x5Browser.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Wires the X5 page and chrome callbacks. They share timer, progress, error and injection
     * state with the local variants below.
     */
    private void x5BrowserListener() {
        x5Browser.setWebTouchLisetner(this);
        x5Browser.setBrowserLisetner(new X5BrowserClientListener() {
            @Override
            public void pageErrorListener(X5Browser browser, String url, int errorCode) {
                // On the first load, an error still triggers the single update check so it is not
                // lost.
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                mRefreshLayout.finishRefresh(true);
                // The browser is hidden and the error layout shown. The ViewStub can be inflated
                // only once, so later errors reuse errorLayout and only change its visibility.
                x5Browser.setVisibility(View.GONE);
                webError = true;
                if (errorLayout == null) {
                    errorLayout = (LinearLayout) mErrorStub.inflate();
                    errorLayout.setVisibility(View.VISIBLE);
                    errorLayout.findViewById(R.id.reload).setOnClickListener(WebFragment.this);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                // Picks the message: network type 0 gives the no-network text, error code -7 gives
                // the timeout text, and anything else the generic connection text. The numeric
                // code is always shown as well.
                TextView errorText = errorLayout.findViewById(R.id.error);
                TextView errorCodeText = errorLayout.findViewById(R.id.errorCode);
                errorCodeText.setText("错误代码: " + errorCode);
                if (AppUtils.getNetworkType(getContext()) == 0) {
                    errorText.setText("网络错误");
                } else {
                    if (errorCode == -7) {
                        errorText.setText("网络连接超时");
                    } else {
                        errorText.setText("连接错误");
                    }
                }
            }

            @Override
            public void pageReadyListener(X5Browser browser, String url) {
                // The image list is reset before the page reports its images. The first script
                // calls readImageUrl for each img whose class contains bslImgClick, in document
                // order.
                mAppConfig.imageUrls = new ArrayList<>();
                JavaScriptUtils.postJsInWebView(getContext(), x5Browser,
                        " javascript:(function () {" +
                                "            var objs = document.getElementsByTagName('img');" +
                                "            for (var i = 0; i < objs.length; i++) {" +
                                "                var className = objs[i].getAttribute('class');" +
                                "                if (className !=null && className.indexOf('bslImgClick')>=0){" +
                                "                    javascript: local_telvolio_obj.readImageUrl(objs[i].src);" +
                                "                }" +
                                "            }" +
                                "        })()");

                // The second script sets each such image's onclick to openImage. The click then
                // reaches onImageClick, which looks the URL up in the list rebuilt above.
                JavaScriptUtils.postJsInWebView(getContext(), x5Browser, "javascript:(function " +
                        "() {" + "var objs = document.getElementsByTagName('img');" + "for (var i = 0;" +
                        " i < objs.length; i++) {" + "var className = objs[i].getAttribute" +
                        "('class');" + "if (className !=null && className.indexOf('bslImgClick')>=0)" +
                        "{" + "objs[i].onclick=function(){ window.local_telvolio_obj.openImage(this" +
                        ".src);" + "}} }})()");
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                // Ends any pull refresh and clears the pull flag so the next ordinary load can
                // show the loading dialog. The dialog is dismissed only while the fragment is
                // resumed.
                mRefreshLayout.finishRefresh(true);
                isPullRefreshAction = false;
                if (loadingView != null && isResumed()) {
                    loadingView.dismiss();
                }
            }

            @Override
            public void pageStartedListener(X5Browser browser, String url, Bitmap favicon) {
                // Clears webLoadOk so script injection happens again for this page. With no
                // network it only shows a toast and stops the refresh. Otherwise it shows the
                // loading dialog when loadingType is "1" and the load did not come from a pull,
                // and starts the timer when enabled.
                webLoadOk = false;
                if (AppUtils.getNetworkType(context) == 0) {
                    AppUtils.showToast(context, "暂无网络");
                    mRefreshLayout.finishRefresh(true);
                } else {
                    if (loadingView != null && !isPullRefreshAction && !TextUtils.
                            isEmpty(mAppConfig.loadingType) && mAppConfig.loadingType.equals("1")) {
                        loadingView.show();
                    }
                    //开始计时器
                    if (mAppConfig.loadingTimerEnabled) {
                        start();
                    }
                }
                // A new load hides a visible error layout and shows the X5 browser again. The
                // local browser does this in pageReadyListener instead.
                if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE) {
                    errorLayout.setVisibility(View.GONE);
                    x5Browser.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void pageBeforeStartListeners(X5Browser x5Browser, String url) {

            }
        });
        x5Browser.setBrowserChromeClientListener(new X5ChromeClientListener() {
            @Override
            public void pageProgressListener(X5Browser browser, int newProgress) {
                // Runs setConfig once per new non-empty URL, detected by comparing with
                // rememberUrl.
                if (!TextUtils.isEmpty(browser.getUrl()) && !rememberUrl.equals(browser.getUrl())) {
                    setConfig(browser.getUrl());
                    rememberUrl = browser.getUrl();
                }

                // At 90% progress, once per page, it waits one second, injects plz.js and calls
                // injectOk. The video script, if enabled, is posted at once.
                if (browser.getProgress() >= 90 && !webLoadOk) {
                    webLoadOk = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            JavaScriptUtils.injectJSFile(getContext(), x5Browser, "plz.js");
                            JavaScriptUtils.postJsInWebView(getContext(),
                                    x5Browser, "javascript:(!function(){" +
                                            "window.local_telvolio_obj.injectOk();" +
                                            "}())");
                        }
                    }, 1000);
                    if (mAppConfig.videoJsEnabled) {
                        JavaScriptUtils.postJsInWebView(context, x5Browser, JavaScriptUtils.videoJS);
                    }
                }

                // Stored for LoadTimerThread, which compares it against the 70 and 100 thresholds.
                loadProgress = newProgress;
                //设置加载进度
                if (webProgressPer == 100 && !TextUtils.isEmpty(mAppConfig.loadingType) && mAppConfig.loadingType.equals("0")
                        && mAppConfig.showProgress) {
                    //如果请求完成以后，隐藏掉该进度条
                    browser.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webProgress.setVisibility(View.GONE);
                            webProgressPer = 0;
                        }
                    }, 800);
                } else {
                    webProgressPer = newProgress;
                    if (!TextUtils.isEmpty(mAppConfig.loadingType) && mAppConfig.loadingType.equals("0") && mAppConfig.showProgress) {
                        webProgress.setVisibility(View.VISIBLE);
                        webProgress.setProgress(webProgressPer);
                    }
                }

            }

            @Override
            public void receivedTitleListener(X5Browser browser, String title) {
                setNavTitle(title);
            }
        });
        // Long presses go to onLongClick, which decides between the image and link menus.
        x5Browser.setOnLongClickListener(this);


    }

    /**
     * Local-browser counterpart of x5BrowserListener. It differs in where the browser is made
     * visible again and in the injection threshold.
     */
    private void initLocalBrowserLinstener() {
        localBrowser.setWebTouchLisetner(this);
        localBrowser.setBrowserLisetner(new LocalBrowserClientListener() {
            @Override
            public void pageErrorListener(LocalBrowser browser, String url, int errorCode) {
                // On the first load, an error still triggers the single update check.
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                mRefreshLayout.finishRefresh(true);
                localBrowser.setVisibility(View.GONE);
                webError = true;
                // The ViewStub is inflated on the first error only; later errors make the same
                // layout visible again.
                if (errorLayout == null) {
                    errorLayout = (LinearLayout) mErrorStub.inflate();
                    errorLayout.setVisibility(View.VISIBLE);
                    errorLayout.findViewById(R.id.reload).setOnClickListener(WebFragment.this);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                TextView errorText = errorLayout.findViewById(R.id.error);
                TextView errorCodeText = errorLayout.findViewById(R.id.errorCode);
                errorCodeText.setText("错误代码: " + errorCode);
                // Message choice matches the X5 handler: network type 0, then error code -7, then
                // the generic text.
                if (AppUtils.getNetworkType(getContext()) == 0) {
                    errorText.setText("网络错误");
                } else {
                    if (errorCode == -7) {
                        errorText.setText("网络连接超时");
                    } else {
                        errorText.setText("连接错误");
                    }
                }
            }

            @Override
            public void pageReadyListener(LocalBrowser browser, String url) {
                // The image list is emptied, then the same two scripts as the X5 handler report
                // and hook clickable bslImgClick images.
                mAppConfig.imageUrls = new ArrayList<>();
                JavaScriptUtils.postJsInWebView(getContext(), localBrowser,
                        " javascript:(function () {" +
                                "            var objs = document.getElementsByTagName('img');" +
                                "            for (var i = 0; i < objs.length; i++) {" +
                                "                var className = objs[i].getAttribute('class');" +
                                "                if (className !=null && className.indexOf('bslImgClick')>=0){" +
                                "                    javascript: local_telvolio_obj.readImageUrl(objs[i].src);" +
                                "                }" +
                                "            }" +
                                "        })()");

                JavaScriptUtils.postJsInWebView(getContext(), localBrowser, "javascript:(function " +
                        "() {" + "var objs = document.getElementsByTagName('img');" + "for (var i = 0;" +
                        " i < objs.length; i++) {" + "var className = objs[i].getAttribute" +
                        "('class');" + "if (className !=null && className.indexOf('bslImgClick')>=0)" +
                        "{" + "objs[i].onclick=function(){ window.local_telvolio_obj.openImage(this" +
                        ".src);" + "}} }})()");
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
                // Ends the refresh, clears the pull flag and dismisses the loading dialog only
                // while resumed.
                mRefreshLayout.finishRefresh(true);
                isPullRefreshAction = false;
                if (loadingView != null && isResumed()) {
                    loadingView.dismiss();
                }
                // If no error was reported during this load, it hides the error layout and shows
                // the browser. A failed page leaves webError true until this point, so the browser
                // stays hidden. Resetting webError lets the next load start clean.
                if (!webError) {
                    if (errorLayout != null) {
                        errorLayout.setVisibility(View.GONE);
                    }
                    localBrowser.setVisibility(View.VISIBLE);
                }
                webError = false;

            }

            @Override
            public void pageStartedListener(LocalBrowser browser, String url, Bitmap favicon) {
                // Same start handling as the X5 variant, without the error-layout reset.
                webLoadOk = false;
                if (AppUtils.getNetworkType(context) == 0) {
                    AppUtils.showToast(context, "暂无网络");
                    mRefreshLayout.finishRefresh(true);
                } else {
                    if (loadingView != null && !isPullRefreshAction && !TextUtils.
                            isEmpty(mAppConfig.loadingType) && mAppConfig.loadingType.equals("1")) {
                        loadingView.show();
                    }
                    //开始计时器
                    if (mAppConfig.loadingTimerEnabled) {
                        start();
                    }
                }
            }

            @Override
            public void pageBeforeStartListeners(LocalBrowser localBrowser, String url) {
            }


        });
        localBrowser.setBrowserChromeClientListener(new LocalChromeClientListener() {
            @Override
            public void pageProgressListener(LocalBrowser browser, int newProgress) {
                // Runs setConfig once per new non-empty URL, as in the X5 listener.
                if (!TextUtils.isEmpty(browser.getUrl()) && !rememberUrl.equals(browser.getUrl())) {
                    setConfig(browser.getUrl());
                    rememberUrl = browser.getUrl();
                }
                // Injection happens at 80% progress rather than 90% and without the one-second
                // delay used for X5, once per page via webLoadOk.
                if (browser.getProgress() >= 80 && !webLoadOk) {
                    webLoadOk = true;
                    JavaScriptUtils.injectJSFile(getContext(), localBrowser, "plz.js");
                    JavaScriptUtils.postJsInWebView(getContext(),
                            localBrowser, "javascript:(!function(){" +
                                    "window.local_telvolio_obj.injectOk();" +
                                    "}())");
                    if (mAppConfig.videoJsEnabled) {
                        JavaScriptUtils.postJsInWebView(context, localBrowser, JavaScriptUtils.videoJS);
                    }
                }
                // Progress is stored for the timer thread. Here the hide step checks only
                // loadingType "0", while drawing the bar also needs showProgress.
                loadProgress = newProgress;
                //设置加载进度
                if (webProgressPer == 100 && !TextUtils.isEmpty(mAppConfig.loadingType) && mAppConfig.loadingType.equals("0")) {
                    //如果请求完成以后，隐藏掉该进度条
                    browser.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webProgress.setVisibility(View.GONE);
                            webProgressPer = 0;
                        }
                    }, 800);
                } else {
                    webProgressPer = newProgress;
                    if (!TextUtils.isEmpty(mAppConfig.loadingType) && mAppConfig.loadingType.equals("0") && mAppConfig.showProgress) {
                        webProgress.setVisibility(View.VISIBLE);
                        webProgress.setProgress(webProgressPer);
                    }
                }
            }

            @Override
            public void receivedTitleListener(LocalBrowser browser, String title) {
                setNavTitle(title);
            }
        });
        // Long presses go to onLongClick.
        localBrowser.setOnLongClickListener(this);

    }

    /**
     * 设置标题
     *
     * @param titleText
     */
    private void setNavTitle(String titleText) {
        // Does nothing when the navigation bar is hidden. While a PartItem matches and a title is
        // cached, the page's title is ignored; otherwise it is cached and setTitleText picks
        // between it and the tab title.
        if (mAppConfig.showNavBar) {
            String url = getUrl();
            if (isPart && !TextUtils.isEmpty(this.titleText)) {
                return;
            } else {
                this.titleText = titleText;
                setTitleText(url);
            }
        }
    }

    /**
     * Scans partConfig items in order and applies only the first item whose non-empty pattern
     * matches the URL. Items whose patterns do not match set isPart false, and items with empty
     * patterns are skipped. With no partConfig or an empty URL, isPart keeps its previous value.
     * control() always runs last and returns early while isPart is true.
     */
    private void setConfig(String newUrl) {
        if (mAppConfig.partConfig != null && !TextUtils.isEmpty(newUrl)) {
            for (PartItem pt : mAppConfig.partConfig.items) {
                if (!TextUtils.isEmpty(pt.getUrlPattern())) {
                    if (AppUtils.matchUrl(pt.getUrlPattern().trim(), newUrl)) {
                        if (mAppConfig.showNavBar) {
                            // A PartItem colour is applied only when it begins with "#"; mode "0"
                            // means it is not saved as a long value.
                            if (!TextUtils.isEmpty(pt.getNavBarColor()) && pt.getNavBarColor().startsWith("#")) {
                                onSetStateBarColor(pt.getNavBarColor(), "0");
                            }

                            if (!TextUtils.isEmpty(pt.getNavVisible())) {
                                controlNavigatorLayout(pt.getNavVisible(), "0");
                            }
                            // Title and title colour are pushed to the activity. A non-empty part
                            // title is also cached so setNavTitle keeps it.
                            if (!TextUtils.isEmpty(pt.getTitle()) || !TextUtils.isEmpty(pt.getTitleColor())) {
                                onJsTitleName(pt.getTitle(), pt.getTitleColor());
                            }
                            if (!TextUtils.isEmpty(pt.getTitle())) {
                                titleText = pt.getTitle();
                            }
                            // 左右的导航按钮
                            if (!TextUtils.isEmpty(pt.getLeftFunction())) {
                                if (!pt.getLeftFunction().equals("-2")) {
                                    controlNavLeftMenu(pt.getLeftFunction(), pt.getLeftImage(), "0");
                                } else {
                                    if (!TextUtils.isEmpty(mAppConfig.leftButtonFunction) && !mAppConfig.leftButtonFunction.equals
                                            ("-1")) {
                                        mMainActivity.mLeftMenu.setVisibility(View.VISIBLE);
                                        //获取自定义图片ID
                                        int leftMenu = ResourceUtils.getDrawableId(getContext(), mAppConfig
                                                .leftButtonImage);
                                        //设置自定义图片
                                        mMainActivity.mLeftMenu.setImageResource(leftMenu);
                                    } else {
                                        mMainActivity.mLeftMenu.setVisibility(View.GONE);
                                    }
                                    leftBtnFunction = mAppConfig.leftButtonFunction;
                                    mMainActivity.dynamicLeftNavigation = leftBtnFunction;
                                }
                            }
                            // Right-button counterpart of the "-2" rule, using the share view and
                            // rightButtonFunction.
                            if (!TextUtils.isEmpty(pt.getRightFunction())) {
                                if (!pt.getRightFunction().equals("-2")) {
                                    controlNavRightMenu(pt.getRightFunction(), pt.getRightImage(), "0");
                                } else {
                                    if (!TextUtils.isEmpty(mAppConfig.rightButtonFunction) && !mAppConfig.rightButtonFunction.equals
                                            ("-1")) {
                                        mMainActivity.share.setVisibility(View.VISIBLE);
                                        //获取自定义图片ID
                                        int rightMenu = ResourceUtils.getDrawableId(getActivity(),
                                                mAppConfig.rightButtonImage);
                                        //设置自定义图片
                                        mMainActivity.share.setImageResource(rightMenu);
                                    } else {
                                        mMainActivity.share.setVisibility(View.GONE);
                                    }

                                    rightBtnFunction = mAppConfig.rightButtonFunction;
                                    mMainActivity.dynamicRightNavigation = rightBtnFunction;
                                }

                            }
                        }
                        // Tab-bar colour and visibility overrides are applied only when the tab
                        // bar is shown.
                        if (mAppConfig.showTabBar) {
                            if (!TextUtils.isEmpty(pt.getTabBarColor()) && pt.getTabBarColor().startsWith("#")) {
                                onTabBarColor(pt.getTabBarColor(), "0");
                            }
                            if (!TextUtils.isEmpty(pt.getTabVisible())) {
                                controlBottomTabLayout(true, pt.getTabVisible(), "0");
                            }
                        }
                        // Refresh is set from the part with mode "0". Values other than "1" or "0"
                        // leave refresh as it was.
                        onJsRefreshEnable(pt.getRefreshEnable(), "0");
                        isPart = true;
                        break;
                    } else {
                        isPart = false;
                        continue;
                    }
                }
            }
        }
        control();
    }

    /**
     * If the URL equals this tab's configured URL and the tab has a title, it shows that title and
     * caches it. Otherwise it shows the cached titleText.
     */
    private void setTitleText(String url) {
        if (!TextUtils.isEmpty(mAppConfig.uiConfig.getTabBar().getItems().get(index).getUrl())
                && mAppConfig.uiConfig.getTabBar().getItems().get(index).getUrl().equals(url)
                && !TextUtils.isEmpty(mAppConfig.uiConfig.getTabBar().getItems().get(index).getTitle())) {
            ((MainActivity) getActivity()).title.setText(mAppConfig.uiConfig.getTabBar().getItems().get(index).getTitle());
            titleText = mAppConfig.uiConfig.getTabBar().getItems().get(index).getTitle();
        } else {
            ((MainActivity) getActivity()).title.setText(titleText);
        }
    }


    private ConfirmDialog customDialog = null;
    private LoadHandler mLoadhandler = new LoadHandler();
    private LinearLayout errorLayout;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * fragment. The timer thread sends message 1 here, so the reload dialog is built on that
     * looper rather than on the timer thread.
     */
    class LoadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The dialog's confirm button reloads the active browser. On the first load it
                // also posts the single update check.
                customDialog = new ConfirmDialog(context, "title", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        customDialog.hide();
                        if (isLocalWebview()) {
                            localBrowser.reload();
                        } else {
                            x5Browser.reload();
                        }
                    }
                });
                customDialog.showMessage("数据加载失败", "取消", "重新加载");
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    isFirstLoad = false;
                }
            }
        }
    }

    /**
     * 对View进行控制
     */
    private void control() {
        // Restores the app-level look when no PartItem matches. Each setting uses its IS_LONG_*
        // value with mode "1" if one is set, or the config value otherwise. The refresh setting is
        // applied at once and the rest is posted to HandlerHolder's handler.
        if (isPart) {
            return;
        }
        if (TextUtils.isEmpty(IS_LONG_REFRESH)) {
            mRefreshLayout.setEnableRefresh(mAppConfig.refreshEnabled);
        } else {
            onJsRefreshEnable(IS_LONG_REFRESH, "1");
        }

        HandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mAppConfig.showNavBar) {
                    //标题栏
                    if (TextUtils.isEmpty(IS_LONG_NAVBAR_COLOR)) {
                        // navBarColor is an int formatted as #AARRGGBB. For example 0xFF3F51B5
                        // gives "#FF3F51B5", which Color.parseColor accepts.
                        onSetStateBarColor(String.format("#%08X", mAppConfig.navBarColor),"0");
                    }else {
                        onSetStateBarColor(IS_LONG_NAVBAR_COLOR,"1");
                    }

                    mMainActivity.title.setTextColor(Color.parseColor(mAppConfig.titleColor));
                    //左按钮
                    if (ResourceUtils.getDrawableId(getContext(), mAppConfig.leftButtonImage) > 0 && ((MainActivity)
                            getActivity()).mLeftMenu != null) {
                        if (TextUtils.isEmpty(IS_LONG_LEFT_BUTTON_FUNCTION)) {
                            if (!TextUtils.isEmpty(mAppConfig.leftButtonFunction) && !mAppConfig.leftButtonFunction
                                    .equals("-1")) {
                                mMainActivity.mLeftMenu.setVisibility(View.VISIBLE);
                                int leftMenu = ResourceUtils.getDrawableId(getContext(), mAppConfig.leftButtonImage);
                                mMainActivity.mLeftMenu.setImageResource(leftMenu);
                            } else {
                                mMainActivity.mLeftMenu.setVisibility(View.GONE);
                            }
                            leftBtnFunction = mAppConfig.leftButtonFunction;
                            mMainActivity.dynamicLeftNavigation = leftBtnFunction;
                        } else {
                            controlNavLeftMenu(IS_LONG_LEFT_BUTTON_FUNCTION,
                                    IS_LONG_LEFT_BUTTON_IMG, "1");
                        }
                    }

                    //右按钮
                    if (ResourceUtils.getDrawableId(getActivity(), mAppConfig.rightButtonImage) > 0 && ((MainActivity)
                            getActivity()).share != null) {
                        if (TextUtils.isEmpty(IS_LONG_RIGHT_BUTTON_FUNCTION)) {
                            if (!TextUtils.isEmpty(mAppConfig.rightButtonFunction) && !mAppConfig.rightButtonFunction
                                    .equals("-1")) {
                                mMainActivity.share.setVisibility(View.VISIBLE);
                                //获取自定义图片ID
                                int rightMenu = ResourceUtils.getDrawableId(getActivity(), mAppConfig
                                        .rightButtonImage);
                                //设置自定义图片
                                mMainActivity.share.setImageResource(rightMenu);
                            } else {
                                mMainActivity.share.setVisibility(View.GONE);
                            }
                            rightBtnFunction = mAppConfig.rightButtonFunction;
                            mMainActivity.dynamicRightNavigation = rightBtnFunction;
                        } else {
                            controlNavRightMenu(IS_LONG_RIGHT_BUTTON_FUNCTION,
                                    IS_LONG_RIGHT_BUTTON_IMG, "1");
                        }
                    }

                    // Alpha is applied only when the configured navBarAlpha is below 1; parseFloat
                    // throws on a non-numeric string.
                    if (Float.parseFloat(mAppConfig.navBarAlpha) < 1) {
                        if (!TextUtils.isEmpty(IS_LONG_NAV_ALPHA)) {
                            onJsNavBarAlpha(IS_LONG_NAV_ALPHA, "1");
                        } else {
                            onJsNavBarAlpha(AppUtils.toAlphaValue(mAppConfig.navBarAlpha), "0");
                        }
                    }
                    // A navVisible setting of true becomes "1" and false becomes "0" for
                    // controlNavigatorLayout.
                    if (TextUtils.isEmpty(IS_LONG_NAVIGATE)) {
                        controlNavigatorLayout(mAppConfig.navVisible ? "1" : "0", "0");
                    } else {
                        controlNavigatorLayout(IS_LONG_NAVIGATE, "1");
                    }

                }
                if (mAppConfig.showTabBar) {
                    if (TextUtils.isEmpty(IS_LONG_TABBAR_COLOR)) {
                        onTabBarColor(mAppConfig.uiConfig.getTabBar().getBackgroundColor(), "0");
                    } else {
                        onTabBarColor(IS_LONG_TABBAR_COLOR, "1");
                    }
                    // Tab alpha follows the same below-1 rule as the navigation bar.
                    if (Float.parseFloat(mAppConfig.tabBarAlpha) < 1) {
                        if (!TextUtils.isEmpty(IS_LONG_TAB_ALPHA)) {
                            onJsTabbarAlpha(IS_LONG_TAB_ALPHA, "1");
                        } else {
                            onJsTabbarAlpha(AppUtils.toAlphaValue(mAppConfig.tabBarAlpha), "0");
                        }
                    }
                    // Tab visibility comes from the config or the saved long value, passed
                    // straight to the activity.
                    if (TextUtils.isEmpty(IS_LONG_BOTTOM)) {
                        mMainActivity.controlBottomTabLayout(false, mAppConfig.tabVisible, false);
                    } else {
                        mMainActivity.controlBottomTabLayout(false, IS_LONG_BOTTOM, false);
                    }
                }
            }
        });
    }

    /**
     * Messages with no obj are dispatched by what: 0 and 1 show and hide the left menu, 3 and 2
     * show and hide the right button, and 6 carries the "url" and "src" of a long-pressed image
     * link to showWindow. Messages with an obj carry a downloaded image path.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.obj == null) {
                switch (msg.what) {
                    case 0:
                        if (((MainActivity) getActivity()).mLeftMenu != null) {
                            ((MainActivity) getActivity()).mLeftMenu.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        if (((MainActivity) getActivity()).mLeftMenu != null) {
                            ((MainActivity) getActivity()).mLeftMenu.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if (((MainActivity) getActivity()).share != null) {
                            ((MainActivity) getActivity()).share.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        if (((MainActivity) getActivity()).share != null) {
                            ((MainActivity) getActivity()).share.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 6:
                        String url = (String) msg.getData().get("url");
                        String src = (String) msg.getData().get("src");
                        showWindow(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, src, url);
                        break;
                }
            } else {
                String imgurl = (String) msg.obj;
                // The file name is the text after the last "/", so "/storage/app/1.png" becomes
                // "1.png".
                String parts[] = imgurl.split("/");
                String fileName = parts[parts.length - 1];

                try {
                    MediaStore.Images.Media.insertImage(context.getContentResolver(),
                            imgurl, fileName, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // After inserting the image, a media scan broadcast for the file URI makes it
                // visible to gallery apps.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + imgurl)));
            }
        }
    };

    /**
     * Resets the counter and starts a new thread. Storing it in the field retires any earlier
     * thread, because that thread's loop condition now fails.
     */
    private void start() {
        timer = 0;
        thread = new LoadTimerThread();
        thread.start();
    }

    /**
     * Clearing the field ends the running thread's loop after its current sleep.
     */
    private void TimingStop() {
        timer = 0;
        thread = null;
    }

    /**
     * Checks once a second. Progress 100 stops silently. Below 70 after loadingTime_70 seconds, or
     * below 100 after loadingTime_100 seconds, it stops and sends message 1. With thresholds of 10
     * and 30, progress 60 at tick 10 shows the dialog, while progress 85 waits until tick 30.
     */
    public class LoadTimerThread extends Thread {
        @Override
        public void run() {
            // The thread compares itself with the shared field, so only the thread last set by
            // start() keeps running.
            Thread thislocal = Thread.currentThread();
            super.run();

            while (thread == thislocal) {
                if (loadProgress == 100) {
                    TimingStop();
                } else {
                    if (loadProgress < 70 && timer >= loadingTime_70) {
                        TimingStop();
                        mLoadhandler.sendEmptyMessage(1);
                    } else if (loadProgress < 100 && timer >= loadingTime_100) {
                        TimingStop();
                        mLoadhandler.sendEmptyMessage(1);
                    }
                }
                try {
                    timer++;
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null result shows a failure toast. A result starting with "http" loads in the active
     * browser. When qrPayEnabled is off, any other text is shown in a confirm dialog.
     */
    private void codeResult(String result) {
        if (result == null) {
            Toast.makeText(context, "二维码识别失败", Toast.LENGTH_SHORT).show();
        } else {

            if (result.startsWith("http")) {
                if (isLocalWebview()) {
                    localBrowser.loadUrl(result);
                } else {
                    x5Browser.loadUrl(result);
                }
            } else {
                if (mAppConfig.qrPayEnabled) {
                    if (result.contains("alipay://")) {
                        //支付宝
                    } else if (result.contains("https://wx.tenpay.com/")) {
                        //微信支付
                    } else if (result.contains("weixin://")) {//微信登录
                    }
                } else {
                    qrDialog = new ConfirmDialog(getContext(), result, "取消", "确定",
                            null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            qrDialog.hide();
                        }
                    });
                    qrDialog.show();
                }
            }
        }
    }

    /**
     * 转义单引号字符串中的内容，防止注入脚本
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void onWebShareInfo(final String title, final String content, final String imageUrl) {
        // Posted to HandlerHolder's handler. If any of title, content or image is empty, the
        // hook's share path is used instead. Otherwise the current page URL is shared with the
        // given fields.
        HandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(imageUrl)) {
                    hook.getShare();
                } else {
                    String url = "";
                    if (isLocalWebview()) {
                        url = localBrowser.getUrl();
                    } else {
                        url = x5Browser.getUrl();
                    }

                    ShareItem item = new ShareItem(title, content, imageUrl, url, "");
                    ThirdPartyHelper.share(context, item, 0);
                }
            }
        });
    }

    /**
     * Builds a new bottom sheet on each call. It returns without showing anything when no action
     * is enabled for the hit type. Image types hide the QR option when QR is off, link types
     * reveal srcImageLayout, and plain links also hide type1. Each disabled action's row is then
     * hidden.
     */
    private void showWindow(final int type, String imageUrl, String url) {
        bottomSheetDialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.longclick_dialog, null);
        bottomSheetDialog.setContentView(view);


        //底部弹窗
        if (type == WebView.HitTestResult.IMAGE_TYPE) {
            if (!mAppConfig.saveImageEnabled && !mAppConfig.copyImageUrlEnabled && !mAppConfig.qrCodeEnabled) {
                return;
            }

            if (!mAppConfig.qrCodeEnabled) {
                view.findViewById(R.id.qrCode).setVisibility(View.GONE);
            }


        }
        if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            if (!mAppConfig.saveImageEnabled && !mAppConfig.copyImageUrlEnabled && !mAppConfig.copyUrlEnabled
                    && !mAppConfig.openBrowserEnabled && !mAppConfig.qrCodeEnabled) {
                return;
            }
            view.findViewById(R.id.srcImageLayout).setVisibility(View.VISIBLE);


            if (!mAppConfig.qrCodeEnabled) {
                view.findViewById(R.id.qrCode).setVisibility(View.GONE);
            }
        }
        if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            if (!mAppConfig.copyUrlEnabled && !mAppConfig.openBrowserEnabled) {
                return;
            } else {
                view.findViewById(R.id.srcImageLayout).setVisibility(View.VISIBLE);
                view.findViewById(R.id.type1).setVisibility(View.GONE);
            }

        }

        if (!mAppConfig.copyImageUrlEnabled) {
            view.findViewById(R.id.copyImageUrl).setVisibility(View.GONE);
        }
        if (!mAppConfig.copyUrlEnabled) {
            view.findViewById(R.id.copyUrl).setVisibility(View.GONE);
        }
        if (!mAppConfig.openBrowserEnabled) {
            view.findViewById(R.id.openBrowser).setVisibility(View.GONE);
        }
        if (!mAppConfig.saveImageEnabled) {
            view.findViewById(R.id.saveImage).setVisibility(View.GONE);
        }

        // One listener serves every row. It keeps the link URL and image URL captured for this
        // press.
        ShareDialogListener mShareDialogListener = new ShareDialogListener(url, imageUrl);
        view.findViewById(R.id.cancel).setOnClickListener(mShareDialogListener);
        view.findViewById(R.id.copyImageUrl).setOnClickListener(mShareDialogListener);
        view.findViewById(R.id.copyUrl).setOnClickListener(mShareDialogListener);
        view.findViewById(R.id.openBrowser).setOnClickListener(mShareDialogListener);
        view.findViewById(R.id.saveImage).setOnClickListener(mShareDialogListener);
        view.findViewById(R.id.qrCode).setOnClickListener(mShareDialogListener);
        //监听事件
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //关联的布局对象
                FrameLayout bottomSheet = ((BottomSheetDialog) dialog)
                        .findViewById(R.id
                                .design_bottom_sheet);
                //对脚布局进行控制
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        // The dialog was just created, so it is not yet showing and this branch shows it.
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        } else {
            bottomSheetDialog.show();
        }

    }

    /**
     * Each action checks its config flag again and shows a toast if it is off. Actions that pass
     * dismiss the sheet at the end, while the disabled-action paths return and leave it open.
     */
    class ShareDialogListener implements View.OnClickListener {
        String url;
        String imageUrl;

        public ShareDialogListener(String url, String imageUrl) {
            this.url = url;
            this.imageUrl = imageUrl;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.copyImageUrl:
                    if (!mAppConfig.copyImageUrlEnabled) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    AppUtils.copyText(context, imageUrl);
                    break;
                case R.id.copyUrl:
                    if (!mAppConfig.copyUrlEnabled) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    AppUtils.copyText(context, url);
                    break;
                case R.id.openBrowser:
                    if (!mAppConfig.openBrowserEnabled) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }

                    // Opens the link URL with an ACTION_VIEW intent in whatever app handles it.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                    break;
                case R.id.saveImage:
                    if (!mAppConfig.saveImageEnabled) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    // Needs storage permission, requested with codes 121 and 1210. A data:image
                    // URL is decoded to <external storage>/<package>/<millis>.png. Any other URL
                    // is downloaded, and the path is sent to the handler, which adds it to the
                    // media store.
                    if (PermissionUtils.checkPermission(getActivity(), true, 121, 1210)) {
                        if (imageUrl.contains("data:image/")) {
                            String path = Environment.getExternalStorageDirectory().getPath();
                            File mDirectory = new File(path + File.separator + context
                                    .getPackageName());
                            if (!mDirectory.exists()) {
                                mDirectory.mkdir();
                            }
                            try {
                                String picPath = mDirectory.getPath() + File.separator + System.currentTimeMillis() + ".png";
                                AppUtils.saveBase64Image(imageUrl, picPath);
                                AppUtils.showToast(context, "图片路径：" + picPath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ImageDownloader.download(context, imageUrl, new ImageDownloader.DownloadCallback() {
                                @Override
                                public void getDownPath(String path) {
                                    AppUtils.showToast(context, "图片路径：" + path);
                                    Message msg = Message.obtain();
                                    msg.obj = path;
                                    handler.sendMessage(msg);
                                }

                                @Override
                                public void onDownPath(List<String> paths) {

                                }
                            });
                        }
                    }
                    break;
                case R.id.qrCode:
                    // QR decoding of the image is started after the permission check with codes
                    // 122 and 1220.
                    if (PermissionUtils.checkPermission(getActivity(), true, 122, 1220)) {
                        QRCodeComponent.image(getActivity(), imageUrl);
                    }
                    break;
            }

            bottomSheetDialog.dismiss();
        }
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * y is the vertical drag distance from the touch listener. Below -150 hides the bars once and
     * above +150 shows them once; the activity's touchHide flag keeps repeated moves from
     * animating again. For example, y = -200 with touchHide false slides the 45 dp navigation bar
     * and the tab host out.
     */
    @Override
    public void onTouchMoveWithCancel(float y, boolean isCancel) {
        if (!isCancel) {

            if (y < -150 && !mMainActivity.touchHide) {
                mMainActivity.touchHide = true;
                if (mAppConfig.showNavBar && mAppConfig.navHideOnScroll) {
                    //如果JS控制了导航条就不做任何操作
                    if (mMainActivity.jsNavCallGone) {
                        return;
                    }
                    int navigationHeight = AppUtils.dpToPx(getContext(), 45);
                    ViewAnimUtils.hide(mMainActivity.mNavigateLayout, mRootView, navigationHeight);
                }
                if (mAppConfig.showTabBar && mAppConfig.tabHideOnScroll) {
                    if (mMainActivity.jsTabCallGone) {
                        return;
                    }
                    int tabHeight = mMainActivity.tabHostHeight;
                    ViewAnimUtils.hide(mMainActivity.mTabHost, mRootView, tabHeight);
                }
                mRootView.requestLayout();
            }
            if (y > 150 && mMainActivity.touchHide) {
                mMainActivity.touchHide = false;
                if (mAppConfig.showNavBar && mAppConfig.navHideOnScroll) {
                    //如果JS控制了导航条就不做任何操作
                    if (mMainActivity.jsNavCallGone) {
                        return;
                    }
                    int navigationHeight = AppUtils.dpToPx(getContext(), 45);
                    ViewAnimUtils.show(mMainActivity.mNavigateLayout, navigationHeight);
                }
                if (mAppConfig.showTabBar && mAppConfig.tabHideOnScroll) {
                    if (mMainActivity.jsTabCallGone) {
                        return;
                    }
                    int tabHeight = mMainActivity.tabHostHeight;
                    ViewAnimUtils.show(mMainActivity.mTabHost, tabHeight);
                }
            }
        }
    }

    /**
     * Cancelling the chooser dialog cancels the upload, so the page's pending file request is
     * answered.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        uploadCance();
    }

    /**
     * Type 0 opens the image picker and type 1 the video picker, allowing one file or an unlimited
     * number depending on the page's multiple flag. Any other type launches the camera with
     * request code 257. A null camera intent or an IOException cancels the upload.
     */
    @Override
    public void onUploadClick(int type) {
        if (type == 0) {
            boolean multiple = isLocalWebview() ? localBrowser.getLocalBrowserChromeClient().isMultipleUpload() :
                    x5Browser.getX5BrowserChromeClient().isMultipleUpload();
            FilePickerBuilder.getInstance()
                    .setMaxCount(!multiple ? 1 : Integer.MAX_VALUE)
                    .setSelectedFiles(AppConfig.getInstance(getContext()).selectedFiles)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .enableVideoPicker(false)
                    .enableCameraSupport(true)
                    .showGifs(false)
                    .showFolderView(true)
                    .enableImagePicker(true)
                    .setCameraPlaceholder(R.drawable.custom_camera)
                    .withOrientation(Orientation.UNSPECIFIED)
                    .pickPhoto(this);
        } else if (type == 1) {
            boolean multiple = isLocalWebview() ? localBrowser.getLocalBrowserChromeClient().isMultipleUpload() :
                    x5Browser.getX5BrowserChromeClient().isMultipleUpload();
            FilePickerBuilder.getInstance()
                    .setMaxCount(!multiple ? 1 : Integer.MAX_VALUE)
                    .setSelectedFiles(AppConfig.getInstance(getContext()).selectedFiles)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .enableVideoPicker(true)
                    .enableCameraSupport(true)
                    .showGifs(false)
                    .showFolderView(true)
                    .enableImagePicker(false)
                    .setCameraPlaceholder(R.drawable.custom_camera)
                    .withOrientation(Orientation.UNSPECIFIED)
                    .pickPhoto(this);

        } else {
            try {
                // The file-provider authority is set to the package name plus a fixed suffix
                // before the camera intent builds its file URI.
                PickerManager.getInstance().setProviderAuthorities(context.getApplicationContext().getPackageName() + ".droidninja.filepicker.provider");
                Intent intent = imageCaptureManager.dispatchTakePictureIntent(getContext());
                if (intent != null) {
                    startActivityForResult(intent, 257);
                } else {
                    uploadCance();
                }
            } catch (IOException e) {
                e.printStackTrace();
                uploadCance();
            }
        }
    }

    /**
     * Called when this fragment becomes the top of the back stack. It re-registers with the hook
     * if needed and, unless the fragment was just created, reapplies the part config and title for
     * the current URL. newFragment is cleared, so only the first call is skipped.
     */
    public void onBackStackChanged() {
        if (hook != null && !hook.isResit()) {
            hook.onCreateFragment(this);
        }
        if (!newFragment) {
            setConfig(getUrl());
            setTitleText(getUrl());
            Log.e("tag", "我是当前最顶上的Fragment :" + getUrl());
        }
        newFragment = false;
    }

    public HookLifecycle getEventBus() {
        if (hook != null) {
            return hook;
        }
        return null;
    }

    public X5Browser getX5Browser() {
        return x5Browser;
    }

    public LocalBrowser getLocalBrowser() {
        return localBrowser;
    }

    public ViewGroup getBrowser() {
        if (isLocalWebview()) {
            return getLocalBrowser();
        } else {
            return getX5Browser();
        }
    }

    public void loadUrl(String url) {
        if (isLocalWebview()) {
            localBrowser.loadUrl(url);
        } else {
            x5Browser.loadUrl(url);
        }
    }

    /**
     * Sets a flag on the active browser's client; nothing is cleared until that client acts on the
     * flag.
     */
    public void clearHistoryAll() {
        if (isLocalWebview()) {
            localBrowser.localBrowserClient.clearHistory = true;
        } else {
            x5Browser.x5BrowserClient.clearHistory = true;
        }
    }

    /**
     * Posts to the local browser's message queue and passes the string to loadUrl, so a
     * "javascript:" string runs as script in the page. A missing browser makes the call do
     * nothing.
     */
    public void localBrowserPost(String code) {
        if (localBrowser != null) {
            localBrowser.post(new Runnable() {
                @Override
                public void run() {
                    localBrowser.loadUrl(code);
                }
            });
        }
    }

    public void x5BrowserPost(String code) {
        if (x5Browser != null) {
            x5Browser.post(new Runnable() {
                @Override
                public void run() {
                    x5Browser.loadUrl(code);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The capture manager exists only from here on, so camera uploads rely on the activity
        // having been created.
        imageCaptureManager = new ImageCaptureManager(getContext());
    }

    /**
     * The hook sees the result first and can consume it. Picker results become URIs, with video
     * paths marked false and images true. Camera code 257 yields one URI. Any other code goes to
     * the browser's own result handler. Failure or cancellation calls uploadCance so the page's
     * file request is answered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //hook result
        if (hook.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> photos = data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA);
                // The array is sized to the returned list. A RESULT_OK with data but no media list
                // would make photos null here.
                results = new Uri[photos.size()];
                for (int x = 0; x < photos.size(); x++) {
                    if (AppUtils.isVideo(photos.get(x))) {
                        results[x] = AppUtils.getFileUri(getContext(), photos.get(x), false);
                    } else {
                        results[x] = AppUtils.getFileUri(getContext(), photos.get(x), true);
                    }
                }
                uploadImageOk(results);
            } else {
                uploadCance();
            }
        } else if (requestCode == 257) {
            if (resultCode == Activity.RESULT_OK) {
                String path = imageCaptureManager.getCurrentPhotoPath();
                results = new Uri[]{AppUtils.getFileUri(getContext(), path, true)};
                uploadImageOk(results);
            } else {
                uploadCance();
            }
        } else {
            if (isLocalWebview()) {
                localBrowser.activityResult.run(requestCode, resultCode, data);
            } else {
                x5Browser.activityResult.run(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Passes the chosen URIs to the active browser's chrome client, which completes the page's
     * file request.
     */
    private void uploadImageOk(Uri[] results) {
        if (isLocalWebview()) {
            localBrowser.getLocalBrowserChromeClient().uploadImage(results);
        } else {
            x5Browser.getX5BrowserChromeClient().uploadImage(results);
        }
    }

    private void uploadCance() {
        if (isLocalWebview()) {
            localBrowser.getLocalBrowserChromeClient().cancelUpload();
        } else {
            x5Browser.getX5BrowserChromeClient().cancelUpload();
        }
    }

    /**
     * Permission results go only to the hook. Nothing else runs after it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (hook.onActivityResutlForPermission(requestCode, permissions, grantResults)) {
            return;
        }

    }

    //下拉刷新
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        if (AppUtils.getNetworkType(context) == 0) {
            AppUtils.showToast(context, "暂无网络");
            mRefreshLayout.finishRefresh(true);
        } else {
            isPullRefreshAction = true;
            reloadWeb();
        }

    }

    /**
     * Ignored when no browser exists or when the event is for another tab index. isRefresh forces
     * the item URL to load. Type "0" reapplies config and title, "1" reloads, and "2" returns to
     * the tab's home page. Other types do nothing.
     */
    @Override
    public void onTabReselect(LayoutItem item, int index, boolean isRefresh) {
        String clickUrl;
        if (isLocalWebview()) {
            if (localBrowser == null) {
                return;
            }
        } else {
            if (x5Browser == null) {
                return;
            }
        }
        if (index != this.index) {
            return;
        }
        if (isLocalWebview()) {
            clickUrl = localBrowser.getUrl();
        } else {
            clickUrl = x5Browser.getUrl();
        }

        if (isRefresh) {//强制刷新
            loadUrl(item.getUrl());
            return;
        }
        switch (item.getReselectType()) {
            case "0":
                setConfig(clickUrl);
                setTitleText(clickUrl);
                break;
            case "1":
                if (isLocalWebview()) {
                    localBrowser.reload();
                } else {
                    x5Browser.reload();
                }
                break;
            case "2":
                // The home URL is the item URL, else its local URL, else the current URL. For
                // example, current "x/2" with item URL "x/1" loads "x/1" without the loading
                // dialog, while an equal URL only reapplies the config.
                String url = "";
                if (!TextUtils.isEmpty(item.getUrl())) {
                    url = item.getUrl();
                } else if (!TextUtils.isEmpty(item.getLocalUrl())) {
                    url = item.getLocalUrl();
                } else {
                    url = clickUrl;
                }
                if (!TextUtils.isEmpty(clickUrl) && !url.equals(clickUrl)) {
                    isPullRefreshAction = true;
                    if (isLocalWebview()) {
                        localBrowser.loadUrl(url);
                    } else {
                        x5Browser.loadUrl(url);
                    }
                } else {
                    setConfig(clickUrl);
                    setTitleText(clickUrl);
                }
                break;
        }
    }

    /**
     * Calls cacheControl(false) on the active browser before reloading; the refresh and reload
     * buttons both use this path.
     */
    private void reloadWeb() {
        if (isLocalWebview()) {
            localBrowser.cacheControl(false);
            localBrowser.reload();
        } else {
            x5Browser.cacheControl(false);
            x5Browser.reload();
        }
    }

    /**
     * The error layout's reload button and the two navigation buttons run here; the navigation
     * buttons run whatever function code is currently stored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload:
                reloadWeb();
                break;
            case R.id.ivOpenLeft:
                getFunction(leftBtnFunction);
                break;
            case R.id.share:
                getFunction(rightBtnFunction);
                break;
        }
    }

    /**
     * Menu item id 100 shares and 200 opens the QR scanner. The popup is dismissed for every item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int methodType = mNavMenuConfig.getNavigtionMenu().get(position).getId();
        switch (methodType) {
            case 100:
                hook.getShare();
                break;
            case 200:
                ThirdPartyHelper.openQrScanner(getContext(), mAppConfig.qrCallback);
                break;
        }
        popuWindow.dismiss();
    }

    /**
     * Returns false when the active browser has not been created.
     */
    public boolean canGoback() {
        if (isLocalWebview()) {
            if (localBrowser != null) {
                return localBrowser.canGoBack();
            }
        } else {
            if (x5Browser != null) {
                return x5Browser.canGoBack();
            }
        }
        return false;
    }

    public void goBack() {
        if (isLocalWebview()) {
            if (localBrowser != null) {
                localBrowser.goBack();
            }
        } else {
            if (x5Browser != null) {
                x5Browser.goBack();
            }
        }
    }

    /**
     * Modes "0" to "3" map to sensor, portrait, landscape and reverse landscape. The mode string
     * is saved to preferences even when it matches none of them.
     */
    @Override
    public void onCreenOrientation(String mode) {
        if ("2".equals(mode)) {
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if ("3".equals(mode)) {
            this.getActivity().setRequestedOrientation(ActivityInfo
                    .SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
        if ("1".equals(mode)) {
            this.getActivity().setRequestedOrientation(ActivityInfo
                    .SCREEN_ORIENTATION_PORTRAIT);
        }
        if ("0".equals(mode)) {
            this.getActivity().setRequestedOrientation(ActivityInfo
                    .SCREEN_ORIENTATION_SENSOR);
        }
        PreferenceUtils.putString(context, "js_orientation", mode);
    }

    /**
     * With no configured browserType, a chooser dialog is shown. Its URL is set in a runnable
     * posted to the browser, which runs after showDialog has been called; an empty URL means the
     * current page. Types "0" to "3" pick the first browser found or a fixed package, and show a
     * toast when it is not installed.
     */
    @Override
    public void onAwakeOtherBrowser(final String url) {
        String browserType = mAppConfig.browserType;
        if (TextUtils.isEmpty(browserType)) {
            final BrowserListDialog dialog = new BrowserListDialog();
            if (isLocalWebview()) {
                localBrowser.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(url)) {
                            dialog.setUrl(localBrowser.getUrl());
                        } else {
                            dialog.setUrl(url);
                        }
                    }
                });
            } else {
                x5Browser.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(url)) {
                            dialog.setUrl(x5Browser.getUrl());
                        } else {
                            dialog.setUrl(url);
                        }
                    }
                });
            }
            dialog.showDialog(getFragmentManager(), "browserListDialog");
        } else {
            switch (browserType) {
                case "0":
                    browserList = AppUtils.getBrowserList(context);
                    if (browserList.size() > 0 && AppUtils.isPackageInstalled(context, browserList.get(0).activityInfo
                            .packageName)) {
                        openUrl(browserList.get(0).activityInfo.packageName, url);
                    } else {
                        AppUtils.showToast(context, "您的手机没有安装浏览器");
                    }
                    break;
                case "1":
                    if (AppUtils.isPackageInstalled(context, "com.UCMobile")) {
                        openUrl("com.UCMobile", url);
                    } else {
                        AppUtils.showToast(context, "您没有安装UC浏览器");
                    }
                    break;
                case "2":
                    if (AppUtils.isPackageInstalled(context, "com.tencent.mtt")) {
                        openUrl("com.tencent.mtt", url);
                    } else {
                        AppUtils.showToast(context, "您没有安装QQ浏览器");
                    }
                    break;
                case "3":
                    if (AppUtils.isPackageInstalled(context, "com.android.chrome")) {
                        openUrl("com.android.chrome", url);
                    } else {
                        AppUtils.showToast(context, "您没有安装谷歌浏览器");
                    }
                    break;
            }
        }
    }

    /**
     * Posted with no delay on the handler. Builds an ACTION_VIEW intent for the URL, or for the
     * current page when the URL is empty, and aims it at the launch activity of the given package.
     */
    private void openUrl(final String packageName, final String url) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PackageManager packageManager = getActivity().getPackageManager();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(TextUtils.isEmpty(url) ? (isLocalWebview() ?
                        localBrowser.getUrl() : x5Browser.getUrl()) : url);
                intent.setData(content_url);
                Intent intentLaunch = packageManager.getLaunchIntentForPackage
                        (packageName);
                ComponentName componentName = intentLaunch.resolveActivity(packageManager);
                String className = componentName.getClassName();
                intent.setClassName(packageName, className);
                startActivity(intent);
            }
        }, 0);
    }

    /**
     * Mode "1" saves the value for control(). Value "0" hides the bar when it has height, "1" or
     * any other non-empty value shows it when collapsed, and an empty value toggles it based on
     * visibility. jsNavCallGone records a hide by the bridge so scroll handling leaves the bar
     * alone.
     */
    @Override
    public void controlNavigatorLayout(final String value, String mode) {
        if (mAppConfig.showNavBar && ((MainActivity) getActivity()).mNavigateLayout != null) {
            if (mode.equals("1")) {
                IS_LONG_NAVIGATE = value;
            }
            ((MainActivity) getActivity()).mNavigateLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(value)) {
                        if (value.equals("0")) {
                            if (((MainActivity) getActivity()).mNavigateLayout.getHeight() > 0) {
                                ViewAnimUtils.hide(((MainActivity) getActivity
                                        ()).mNavigateLayout, mRootView, AppUtils.dpToPx(getContext(), 45));
                            }
                            mMainActivity.jsNavCallGone = true;
                        } else {
                            if (((MainActivity) getActivity()).mNavigateLayout.getHeight() <= 0) {
                                ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.VISIBLE);
                                ViewAnimUtils.show(((MainActivity) getActivity
                                        ()).mNavigateLayout, AppUtils.dpToPx(getContext(), 45));
                                mMainActivity.jsNavCallGone = false;
                            }
                        }
                    } else {
                        if (((MainActivity) getActivity()).mNavigateLayout.getVisibility() == View.GONE) {
                            ViewAnimUtils.show(((MainActivity) getActivity()).mNavigateLayout
                                    , AppUtils.dpToPx(getContext(), 45));
                            mMainActivity.jsNavCallGone = false;
                        } else {
                            ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.GONE);

                            mMainActivity.jsNavCallGone = true;
                        }
                    }
                }
            });
        }
    }


    /**
     * Mode "1" saves the value for control(). When the tab bar is shown, touchHide is reset and
     * the change is passed to the activity.
     */
    @Override
    public void controlBottomTabLayout(boolean isGone, final String value, String mode) {
        if ("1".equals(mode)) {
            IS_LONG_BOTTOM = value;
        }
        if (mAppConfig.showTabBar) {
            mMainActivity.touchHide = false;
            mMainActivity.controlBottomTabLayout(true, value, true);
        }
    }

    /**
     * Only acts when the left menu is enabled; "1" opens it, "0" closes it, and any other value is
     * ignored.
     */
    @Override
    public void controlLeftMenuLayout(String value) {
        if (mAppConfig.leftMenuEnabled) {
            if ("1".equals(value)) {
                mMainActivity.openLeftMenu();
            }
            if ("0".equals(value)) {
                mMainActivity.closeLeftMenu();
            }
        }
    }

    /**
     * The function must be all digits, otherwise the button is hidden through message 1. A valid
     * code shows the button, saves long values when mode is "1", stores the code, and loads the
     * image with the code's functionIcons entry as the error placeholder. That entry must exist,
     * because it is unboxed to int.
     */
    @Override
    public void controlNavLeftMenu(final String function, final String imageUrl, String mode) {
        if (!TextUtils.isEmpty(function) && Pattern.matches("^\\d+$", function)) {
            handler.sendEmptyMessage(0);
            if (!TextUtils.isEmpty(mode) && mode.equals("1")) {
                IS_LONG_LEFT_BUTTON_FUNCTION = function;
                IS_LONG_LEFT_BUTTON_IMG = imageUrl;
            }
            ((MainActivity) getActivity()).dynamicLeftNavigation = function;
            leftBtnFunction = function;
            final int errorId = mAppConfig.functionIcons.get(function);

            ((MainActivity) getActivity()).mLeftMenu.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getActivity()).load(imageUrl).apply(new RequestOptions().error(errorId))
                            .into(((MainActivity) getActivity()).mLeftMenu);
                }
            });
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Right-button counterpart: messages 3 and 2 show and hide the share view, and the same
     * digits-only and functionIcons rules apply.
     */
    @Override
    public void controlNavRightMenu(final String function, final String imageUrl, String mode) {
        if (!TextUtils.isEmpty(function) && Pattern.matches("^\\d+$", function)) {
            handler.sendEmptyMessage(3);
            if (!TextUtils.isEmpty(mode) && mode.equals("1")) {
                IS_LONG_RIGHT_BUTTON_FUNCTION = function;
                IS_LONG_RIGHT_BUTTON_IMG = imageUrl;
            }
            ((MainActivity) getActivity()).dynamicRightNavigation = function;
            rightBtnFunction = function;
            final int errorId = mAppConfig.functionIcons.get(function);
            ((MainActivity) getActivity()).share.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getActivity()).load(imageUrl).apply(new RequestOptions().error(errorId))
                            .into(((MainActivity) getActivity()).share);
                }
            });

        } else {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onFingerprint(String callbackMethod) {
        initFingerprint(callbackMethod);
    }

    /**
     * The history-back request from the page is handled as a reload of the active browser.
     */
    @Override
    public void onHistoryBack() {
        if (isLocalWebview()) {
            localBrowser.reload();
        } else {
            x5Browser.reload();
        }
    }

    /**
     * An unparsable colour is caught and nothing changes. The status-bar strip always gets the
     * configured statusBarColor. The navigation bar gets the colour's RGB with its alpha dropped,
     * so "#80FF0000" gives opaque red; the configured alpha is then applied through
     * onJsNavBarAlpha.
     */
    @Override
    public void onSetStateBarColor(final String color, final String mode) {
        try {
            int parseColor = Color.parseColor(color);
            final int red = Color.red(parseColor);
            final int green = Color.green(parseColor);
            final int blue = Color.blue(parseColor);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || ((MainActivity) getActivity()).barHeight == null) {
                        return;
                    }
                    ((MainActivity) getActivity()).barHeight.setBackgroundColor(mAppConfig.statusBarColor);
                    mAppConfig.navBarColorValue = Color.rgb(red, green, blue);
                    if (mAppConfig.showNavBar) {
                        if ("1".equals(mode)) {
                            IS_LONG_NAVBAR_COLOR = color;
                        }
                        ((MainActivity) getActivity()).mNavigateLayout.setBackgroundColor(mAppConfig
                                .navBarColorValue);

                        if (AppUtils.isValid(AppUtils.toAlphaValue(mAppConfig.navBarAlpha))) {
                            onJsNavBarAlpha(AppUtils.toAlphaValue(mAppConfig.navBarAlpha), mode);
                        }
                    }
                }
            }, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early for an unparsable colour or an empty tab host. Otherwise it paints every tab
     * view and reapplies the configured tab alpha. With mode "1" the colour is saved inside the
     * posted runnable.
     */
    @Override
    public void onTabBarColor(final String color, final String mode) {
        final int parseColor;
        try {
            parseColor = Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (mMainActivity.mTabHost.getChildCount() < 1) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ("1".equals(mode)) {
                    IS_LONG_TABBAR_COLOR = color;
                }
                for (int i = 0; i < mMainActivity.mTabHost.getTabWidget().getChildCount(); i++) {
                    mMainActivity.mTabHost.getTabWidget().getChildTabViewAt(i).setBackgroundColor(parseColor);
                }
            }
        }, 0);
        if (AppUtils.isValid(AppUtils.toAlphaValue(mAppConfig.tabBarAlpha))) {
            onJsTabbarAlpha(AppUtils.toAlphaValue(mAppConfig.tabBarAlpha), mode);
        }
    }

    /**
     * State "1" shows the status area and "0" hides it. At KitKat or below it only restores the
     * bar height, once. Newer versions resize the bar views to twice the status-bar height for
     * translucent bars, and at alpha 1 they switch to layout-fullscreen flags.
     */
    @Override
    public void onHideState(final String state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ("1".equals(state)) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && !((MainActivity) getActivity()).isBarHeightVisiable) {
                        ((MainActivity) getActivity()).isBarHeightVisiable = true;
                        View v = ((MainActivity) getActivity()).barHeight;
                        SystemBarHelper.setHeightAndPadding(getContext(), v);
                    } else {
                        try {
                            if (Float.parseFloat(mAppConfig.navBarAlpha) < 1) {
                                View v = ((MainActivity) getActivity()).barHeight;
                                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                                layoutParams.height = SystemBarHelper.getStatusBarHeight(getContext()) * 2;
                                v.setLayoutParams(layoutParams);
                                ((MainActivity) getActivity()).barHeight.setVisibility(View.VISIBLE);
                            } else if (Float.parseFloat(mAppConfig.navBarAlpha) == 1) {
                                View v = ((MainActivity) getActivity()).barHeight;
                                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                                layoutParams.height = SystemBarHelper.getStatusBarHeight(getContext()) * 2;
                                v.setLayoutParams(layoutParams);
                            }

                            if (Float.parseFloat(mAppConfig.navBarAlpha) < 1 && Float.parseFloat(mAppConfig.tabBarAlpha) < 1) {
                                View v = mMainActivity.findViewById(R.id.barHeight2);
                                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                                layoutParams.height = SystemBarHelper.getStatusBarHeight(getContext()) * 2;
                                v.setLayoutParams(layoutParams);
                            }
                            if (Float.parseFloat(mAppConfig.navBarAlpha) == 1) {
                                Window window = mMainActivity.getWindow();
                                int visibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

                                window.getDecorView().setSystemUiVisibility(visibility);
                            } else {
                                mMainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Hiding sets the bar back to one status-bar height. At navigation alpha 1 it
                // applies immersive-sticky fullscreen flags, otherwise the window's
                // FLAG_FULLSCREEN, and it adjusts barHeight2 or the bar's visibility depending on
                // the alphas.
                if ("0".equals(state)) {
                    ((MainActivity) getActivity()).isBarHeightVisiable = false;
                    View v = ((MainActivity) getActivity()).barHeight;
                    ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                    layoutParams.height = SystemBarHelper.getStatusBarHeight(getContext());
                    v.setLayoutParams(layoutParams);

                    if (Float.parseFloat(mAppConfig.navBarAlpha) == 1) {
                        Window window = mMainActivity.getWindow();
                        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View
                                .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN | View
                                .SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                        window.getDecorView().setSystemUiVisibility(visibility);
                    } else {
                        mMainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }

                    if (Float.parseFloat(mAppConfig.navBarAlpha) < 1 && Float.parseFloat(mAppConfig.tabBarAlpha) < 1) {
                        mMainActivity.findViewById(R.id.barHeight2).setLayoutParams(layoutParams);
                    } else if (Float.parseFloat(mAppConfig.navBarAlpha) < 1) {
                        ((MainActivity) getActivity()).barHeight.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Mode "1" saves the value. Only "1" and "0" change the refresh setting, and any other value
     * leaves it as it was.
     */
    @Override
    public void onJsRefreshEnable(final String value, String mode) {
        if ("1".equals(mode)) {
            IS_LONG_REFRESH = value;
        }

        if ("1".equals(value)) {
            mRefreshLayout.setEnableRefresh(true);
        } else if ("0".equals(value)) {
            mRefreshLayout.setEnableRefresh(false);
        }
    }

    /**
     * Uses the clicked URL's position in the list built on page ready, or 0 when it is absent, and
     * opens the image viewer there.
     */
    @Override
    public void onImageClick(String imgUrl) {
        int position=0;
        if(mAppConfig.getImageUrls().indexOf(imgUrl)>-1){
            position = mAppConfig.getImageUrls().indexOf(imgUrl);
        }
        hook.showWebImage(mAppConfig.getImageUrls(), null, position, 1);

    }

    @Override
    public void onJsTitleName(final String name, final String color) {
        // Runs on HandlerHolder's handler. An empty name or colour leaves that property unchanged.
        HandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(name)) {
                    mMainActivity.title.setText(name);
                }
                if (!TextUtils.isEmpty(color)) {
                    final int parseColor = Color.parseColor(color);
                    ((MainActivity) getActivity()).title.setTextColor(parseColor);
                }

            }
        });
    }

    /**
     * The alpha must be an integer string; Drawable.setAlpha uses 0 to 255, so "128" is about half
     * transparent. The separator line's visibility follows the configured navBarAlpha, not this
     * value.
     */
    @Override
    public void onJsNavBarAlpha(final String alpha, final String mode) {
        if (mode.equals("1")) {
            IS_LONG_NAV_ALPHA = alpha;
        }
        HandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mMainActivity.mNavigateLayout.getBackground().setAlpha(Integer.parseInt(alpha));
                mMainActivity.barHeight.getBackground().setAlpha(Integer.parseInt(alpha));

                try {
                    if (Float.parseFloat(mAppConfig.navBarAlpha) < 1) {
                        mMainActivity.findViewById(R.id.navLine).setVisibility(View.GONE);
                    } else {
                        mMainActivity.findViewById(R.id.navLine).setVisibility(View.VISIBLE);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the alpha on one tab view per configured tab item. Mode "1" saves the value inside the
     * posted runnable.
     */
    @Override
    public void onJsTabbarAlpha(final String alpha, final String mode) {
        HandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mode.equals("1")) {
                    IS_LONG_TAB_ALPHA = alpha;
                }
                for (int i = 0; i < mAppConfig.uiConfig.getTabBar().getItems().size(); i++) {
                    ((MainActivity) getActivity()).mTabHost.getTabWidget().getChildTabViewAt(i).getBackground().setAlpha(Integer.parseInt(alpha));
                }
            }
        });
    }

    /**
     * "2" unlocks the drawer; any other value locks it closed.
     */
    @Override
    public void onSetDrawerLayout(final String mode) {
        HandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mode.equals("2")) {
                    // 解锁
                    mMainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    // 锁定并关闭
                    mMainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }
        });
    }

    /**
     * Only runs when step counting is on. A count of -1 or less sends no callback. Otherwise the
     * named JS callback receives the count as a string.
     */
    @Override
    public void onStepNum(String methodName) {
        if (SportStepCommponent.getStepInstance().isOpenStport()) {
            try {
                int num = SportStepCommponent.getStepInstance().getCurrentTimeSportStep();
                if (num > -1) {
                    String json = JavaScriptUtils.geneciCallbackFunction(methodName, num + "");
                    JavaScriptUtils.postJsInWebView(context, getBrowser(), json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * When long clicks are disabled, the event is consumed so no menu appears. An image opens the
     * menu directly. An image inside a link asks the browser for the href, and the reply reaches
     * the handler as message 6. A plain link opens the link menu. Other hit types return false.
     */
    @Override
    public boolean onLongClick(View v) {
        if (mAppConfig.longClickDisabled) {
            return true;
        }
        if (isLocalWebview()) {
            WebView.HitTestResult result = localBrowser.getHitTestResult();
            int type = result.getType();
            if (type == WebView.HitTestResult.IMAGE_TYPE) {
                String url = result.getExtra();
                showWindow(type, url, null);
                return true;
            } else if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                Message message = handler.obtainMessage();
                message.what = 6;
                localBrowser.requestFocusNodeHref(message);
                return true;
            } else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                String url = result.getExtra();
                showWindow(type, null, url);
                return true;
            }
        } else {
            com.tencent.smtt.sdk.WebView.HitTestResult result = x5Browser.getHitTestResult();
            int type = result.getType();
            if (type == com.tencent.smtt.sdk.WebView.HitTestResult.IMAGE_TYPE) {
                String url = result.getExtra();
                showWindow(type, url, null);
                return true;
            } else if (type == com.tencent.smtt.sdk.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                Message message = handler.obtainMessage();
                message.what = 6;
                x5Browser.requestFocusNodeHref(message);
                return true;
            } else if (type == com.tencent.smtt.sdk.WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                String url = result.getExtra();
                showWindow(type, null, url);
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a function code to an action; unknown codes do nothing. The code must not be null,
     * since switching on a null String throws NullPointerException.
     */
    public void getFunction(String code) {
        switch (code) {
            case "0":
                // Reads the first elements with classes BSLimg, BSLTitle and BSLContent and sends
                // their text and src to onWebShareInfo. If any is missing it sends empty strings,
                // which routes the share to the hook.
                JavaScriptUtils.postJsInWebView(getContext(), getBrowser(), "javascript:(!function(){" +
                        "var imageUrlClass = document.getElementsByClassName('BSLimg')[0];" +
                        "var titleClass = document.getElementsByClassName('BSLTitle')[0];" +
                        "var contentClass = document.getElementsByClassName('BSLContent')[0];" +
                        "if(imageUrlClass != undefined && titleClass != undefined && contentClass " +
                        "!= undefined){" +
                        "   javascript:window.webToNavite.onWebShareInfo(titleClass.innerHTML," +
                        "contentClass.innerHTML,imageUrlClass.src);" +
                        "   }else{" +
                        "javascript:window.webToNavite.onWebShareInfo('','','')" +
                        "}}())");
                break;
            case "1":
                ThirdPartyHelper.openQrScanner(getContext(), mAppConfig.qrCallback);
                break;
            case "2":
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case "3":
                ViewGroup viewGroup = isLocalWebview() ? localBrowser : x5Browser;
                ThirdPartyHelper.clearWebCache(context, viewGroup, 0);
                break;
            case "4":
                onAwakeOtherBrowser(isLocalWebview() ? localBrowser.getUrl() : x5Browser.getUrl());
                break;
            case "5":
                if (isLocalWebview()) {
                    if (localBrowser.canGoForward()) {
                        localBrowser.goForward();
                    }
                } else {
                    if (x5Browser.canGoForward()) {
                        x5Browser.goForward();
                    }
                }
                break;
            case "6":
                if (isLocalWebview()) {
                    if (localBrowser.canGoBack()) {
                        localBrowser.goBack();
                    }
                } else {
                    if (x5Browser.canGoBack()) {
                        x5Browser.goBack();
                    }
                }
                break;
            case "7":
                if (isLocalWebview()) {
                    localBrowser.reload();
                } else {
                    x5Browser.reload();
                }
                break;
            case "8":
                mMainActivity.quit();
                break;
            case "9":
                mMainActivity.openLeftMenu();
                break;
            // Runs the configured custom link by prefix: "tel:", "sms" and "Mailto:" links go
            // through window.location.href, while "BSL." and "javascript:" strings are wrapped in
            // a function and run. Any other prefix does nothing.
            case "11"://跳转到指定链接
                if (TextUtils.isEmpty(mAppConfig.customLink)) {
                    return;
                } else {
                    if (mAppConfig.customLink.startsWith("tel:") || mAppConfig.customLink.startsWith("sms") ||
                            mAppConfig.customLink.startsWith("Mailto:")) {
                        postJS("window.location.href = '" + mAppConfig.customLink + "'");
                    } else {
                        if (mAppConfig.customLink.startsWith("BSL.")) {
                            postJS("javascript:(!function(){" + mAppConfig.customLink + "}())");
                        } else {
                            if (mAppConfig.customLink.startsWith("javascript:")) {
                                postJS("javascript:(!function(){" + mAppConfig.customLink + "}())");
                            }
                        }
                    }
                }
                break;
            // Opens the notice page only when both the notice title and URL are set. The notice
            // dialog is created either way.
            case "13":
                if (!TextUtils.isEmpty(AppConstants.noticeTitle) && !TextUtils.isEmpty(AppConstants.noticeUrl)) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("titleText", AppConstants.noticeTitle);
                    intent.putExtra("url", AppConstants.noticeUrl);
                    startActivity(intent);
                }
                new NoticeDialog(getContext(), false);
                break;
            // Loads the tab's URL, or its local URL, and returns without loading when neither is
            // set.
            case "14":
                String tabUrl = "";
                if (!TextUtils.isEmpty(mAppConfig.uiConfig.getTabBar().getItems().get(index).getUrl())) {
                    tabUrl = mAppConfig.uiConfig.getTabBar().getItems().get(index).getUrl();
                } else if (!TextUtils.isEmpty(mAppConfig.uiConfig.getTabBar().getItems().get(index).getLocalUrl())) {
                    tabUrl = mAppConfig.uiConfig.getTabBar().getItems().get(index).getLocalUrl();
                }
                if (TextUtils.isEmpty(tabUrl)) {
                    return;
                }
                if (isLocalWebview()) {
                    localBrowser.loadUrl(tabUrl);
                } else {
                    x5Browser.loadUrl(tabUrl);
                }
                break;
        }
    }

    /**
     * Returns null when the active browser has not been created.
     */
    public String getUrl() {
        String url = null;
        if (isLocalWebview()) {
            if (localBrowser != null) {
                url = localBrowser.getUrl();
            }
        } else {
            if (x5Browser != null) {
                url = x5Browser.getUrl();
            }
        }
        return url;
    }

    /**
     * Uses the X5 browser whenever that field is set, and the local browser otherwise.
     */
    public void postJS(String code) {
        if (x5Browser != null) {
            x5Browser.postJs(code);
        } else {
            localBrowser.postJs(code);
        }
    }

    /**
     * Accepts dotted JavaScript identifiers only, so "app.onFinger" passes while "alert(1)" or a
     * name with spaces is rejected. The callback name is later placed unquoted into a
     * "javascript:" URL.
     */
    private static boolean isCallbackName(String name) {
        return name != null
                && Pattern.matches("^[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*$", name);
    }

    /**
     * Validates the callback name and cancels any earlier scan first. Unavailable fingerprint
     * hardware and caught exceptions both call the callback with "0". A scan allowing 3 attempts
     * reports "1" on success and "0" on failure, and shows a remaining-tries toast on each
     * mismatch. For "app.fp" a success posts javascript:app.fp("1").
     */
    private void initFingerprint(final String callbackMethod) {
        if (!isCallbackName(callbackMethod)) {
            Log.e("tag", "invalid fingerprint callback name");
            return;
        }
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }
        mFingerprintIdentify = new FingerprintChecker(getActivity(), new BaseFingerprint.ExceptionListener() {
            @Override
            public void onCatchException(Throwable e) {
                Log.e("tag", "Exception：" + e.getLocalizedMessage());
                String javascript = "javascript:" + callbackMethod + "(\"0\")";
                if (isLocalWebview()) {
                    localBrowserPost(javascript);
                } else {
                    x5BrowserPost(javascript);
                }
            }
        });
        if (!mFingerprintIdentify.isFingerprintEnable()) {
            String javascript = "javascript:" + callbackMethod + "(\"0\")";
            if (isLocalWebview()) {
                localBrowserPost(javascript);
            } else {
                x5BrowserPost(javascript);
            }
            return;
        }
        Toast.makeText(context, "请按下指纹按钮识别", Toast.LENGTH_SHORT).show();
        mFingerprintIdentify.startIdentify(3, new BaseFingerprint.IdentifyListener() {
            @Override
            public void onSucceed() {
                String javascript = "javascript:" + callbackMethod + "(\"1\")";
                if (isLocalWebview()) {
                    localBrowserPost(javascript);
                } else {
                    x5BrowserPost(javascript);
                }
            }

            @Override
            public void onNotMatch(int errorTime) {
                Toast.makeText(context, "还可以尝试" + errorTime + "次", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onFailed() {
                String javascript = "javascript:" + callbackMethod + "(\"0\")";
                if (isLocalWebview()) {
                    localBrowserPost(javascript);
                } else {
                    x5BrowserPost(javascript);
                }
            }

        });
    }

    /**
     * Handles the actions registered in onCreateView and forwards each result to the page as a JS
     * callback, or to a component.
     */
    class WebReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Push tag results go to the push component with the page's callback name and result.
            if ("com.com.jsyh.pushlibrary.jpush.setTag".equals(action)) {
                String method = intent.getStringExtra("callback");
                String result = intent.getStringExtra("result");
                //设置jpush标签
                PushComponent.setJPushTagResult(context, getBrowser(), method, result);
            }
            // A push token under extra "code" is passed to the page's pushCallback.
            if ("com.telvolio.webapp.activity.MainActivity.Mi".equals(action)) {
                String token = intent.getStringExtra("code");
                String json = JavaScriptUtils.geneciCallbackFunction(AppConstants.pushCallback, token);
                JavaScriptUtils.postJsInWebView(context, getBrowser(), json);
            }
            if ("com.momo.zxing.utils.LongClickImage".equals(action)) {
                String result = intent.getStringExtra("result");
                // Scan mode 1 uses qrResultType and a fixed qrResult function. Other modes use
                // scanResultMode and the configured qrCallback. A type of "0" sends the escaped
                // text to the page, and any other type goes to codeResult.
                if (AppConstants.scanMode == 1) {
                    if (mAppConfig.qrResultType.equals("0")) {
                        String javascriptcode = "javascript:qrResult('" + escapeJs(result) + "')";
                        JavaScriptUtils.postJsInWebView(getContext(), getBrowser(), javascriptcode);
                    } else {
                        codeResult(result);
                    }
                } else {
                    if (AppConstants.scanResultMode.equals("0")) {
                        String javascript = "javascript:" + mAppConfig.qrCallback + "('" + escapeJs(result) + "')";
                        JavaScriptUtils.postJsInWebView(getContext()
                                , getBrowser(), javascript);
                    } else {
                        codeResult(result);
                    }
                }
            }

            if ("weibo_share_callback".equals(action)) {
                int code = intent.getIntExtra("code", -1);
                // The share result code is swapped before reaching the page: 0 becomes 1 and 1
                // becomes 0, while other values such as the default -1 pass through. The callback
                // is sent only when a callback method is set.
                switch (code) {
                    case 0:
                        code = 1;
                        break;
                    case 1:
                        code = 0;
                        break;
                }
                if (!TextUtils.isEmpty(ThirdPartyHelper.callbackMethod)) {
                    String json = JavaScriptUtils.geneciCallbackFunction(ThirdPartyHelper
                            .callbackMethod, code + "");
                    JavaScriptUtils.postJsInWebView(context, getBrowser(), json);
                }
            }
            if ("weibo_login_callback".equals(action)) {
                // Login results are read from the extras bundle and handed to the component along
                // with the activity.
                Bundle bundle = intent.getExtras();
                String token = bundle.getString("token");
                String uid = bundle.getString("uid");
                String refreshToken = bundle.getString("refreshToken");
                WeiboComponent.handleLoginResult(mMainActivity, uid, token, refreshToken);
            }
            if ("hw_push_callback".equals(action)) {
                //华为厂商 token
                String token = intent.getStringExtra("token");
                String json = JavaScriptUtils.geneciCallbackFunction(AppConstants.pushCallback, token);
                JavaScriptUtils.postJsInWebView(context, getBrowser(), json);
            }
        }
    }
}
