/*
 * Hosts a configurable web app shell that is driven by the shared appConfig. It builds a top
 * navigation bar, status-bar placeholders, a bottom tab bar whose tabs each hold a web page
 * fragment, a left drawer and floating menu buttons. Taps on tabs, navigation icons and menus
 * become numeric function codes or JavaScript, and these go to the current tab's web fragment.
 * Results from permissions, pickers, scanners, payments, logins and system broadcasts come back
 * through lifecycle callbacks and receivers and reach the page as JavaScript callbacks. The static
 * jsCallbackMethod and several AppConstants fields carry callback names between the page and these
 * handlers.
 */
package com.telvolio.webapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.browser.listeners.ChangeBottomMenuListener;
import com.telvolio.webapp.browser.listeners.NetChangeListeners;
import com.telvolio.webapp.browser.listeners.PermissionListener;
import com.telvolio.webapp.browser.local.LocalBrowserChromeClient;
import com.telvolio.webapp.component.LoginListener;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.component.QRCodeComponent;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.component.qq.TencentComponent;
import com.telvolio.webapp.constants.AppConstants;
import com.telvolio.webapp.dialog.ConfirmDialog;
import com.telvolio.webapp.eventbus.MainActivityHook;
import com.telvolio.webapp.fragment.TabFragmentHolder;
import com.telvolio.webapp.fragment.LeftMenuFragment;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.fragment.TabReselectListener;
import com.telvolio.webapp.manager.ActivityStack;
import com.telvolio.webapp.manager.PhotoResultHandler;
import com.telvolio.webapp.modes.AddContact;
import com.telvolio.webapp.modes.BottomMenuItemModel;
import com.telvolio.webapp.modes.ContactModel;
import com.telvolio.webapp.modes.FloatMenuItem;
import com.telvolio.webapp.modes.PhoneInfoModel;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.ContactHelper;
import com.telvolio.webapp.utils.DeviceInfo;
import com.telvolio.webapp.utils.DrawableUtils;
import com.telvolio.webapp.utils.HandlerHolder;
import com.telvolio.webapp.utils.Logger;
import com.telvolio.webapp.utils.NoticeDialog;
import com.telvolio.webapp.utils.PermissionHelper;
import com.telvolio.webapp.utils.PreferenceUtils;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.utils.ScreenshotUtils;
import com.telvolio.webapp.utils.ThirdPartyHelper;
import com.telvolio.webapp.utils.UpdateManager;
import com.telvolio.webapp.utils.ViewAnimUtils;
import com.telvolio.webapp.views.ActionMenuPopup;
import com.telvolio.webapp.views.JsStateListener;
import com.telvolio.webapp.views.LayoutMenuPopup;
import com.telvolio.webapp.views.MyDrawerLayout;
import com.telvolio.webapp.views.MyFragmentTabHost;
import com.telvolio.webapp.views.TopMenuPopup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import com.flyco.systembar.SystemBarHelper;
import com.nineoldandroids.view.ViewHelper;
import org.greenrobot.eventbus.EventBus;

/**
 * The listener interfaces route tab switches, JS requests to restyle tabs, network changes,
 * permission results, full-screen video, login results and JS state changes into this activity.
 * Nearly every handler ends by reaching the current tab's page through getWebFragment, so the tab
 * host must be set up before any of them fire.
 */
public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener, ChangeBottomMenuListener, NetChangeListeners, PermissionListener,
        LocalBrowserChromeClient.VideoFullScreenCallback, LoginListener, JsStateListener {

    /**
     * Both actions are local broadcasts. initView registers payReceiver for them and onDestroy
     * unregisters it, so only broadcasts sent while the activity exists are received.
     */
    public static final String PAY_ACTION = "com.telvolio.webapp.activity.MainActivity.PAY";
    public static final String XCX_ACTION = "com.telvolio.webapp.activity.MainActivity.XCX";
    /**
     * Assigned only in onActivityResult, just before a result that no earlier branch claimed is
     * forwarded to the page fragment.
     */
    private WebFragment currentWebFragment;

    public MyFragmentTabHost mTabHost;
    public TextView copyright;
    public TextView title;
    public ImageView share;
    public RelativeLayout mNavigateLayout;
    public ImageView mLeftMenu;
    public MyDrawerLayout mDrawerLayout;
    private TopMenuPopup suspensionPopup;

    /**
     * Number of configured tab items. initTabs sets it only when the tab bar is visible, and
     * showTabPopup passes it to ActionMenuPopup when a tab's sub-menu opens.
     */
    private int tabCount;
    /**
     * Measured tab bar height in pixels, refreshed on every window focus change.
     * controlBottomTabLayout uses it to restore or animate the bar and falls back to 58 dp while
     * it is still 0.
     */
    public int tabHostHeight;
    /**
     * Time in milliseconds of the back press that opened the current 2000 ms double-press window
     * in handleBackPress.
     */
    private long lastBackTime;
    public View barHeight;
    private UpdateManager updateManager;

    /**
     * Static name of the page function that receives a payment code. postJsCallback calls it once
     * and then sets it to null, so a later code with no new name set sends nothing.
     */
    public static String jsCallbackMethod;
    /**
     * Crop target returned by AppUtils.cropImage after an image pick (result 10128). It is read
     * when the crop result (10129) arrives, to decode a QR code from the cropped image.
     */
    private Uri pickedImageUri;

    /**
     * Function codes for the top-right and top-left icons. When they are empty, onClick fills them
     * from appConfig on the first tap and keeps the cached value for later taps.
     */
    public String dynamicLeftNavigation;
    public String dynamicRightNavigation;
    /**
     * Start-up copies of the configured icon functions, used to decide icon visibility in
     * initNavigationBar.
     */
    private String leftNavigationConfig;
    private String rightNavigationConfig;
    /**
     * Last drop-down opened from a top icon, kept so that menuItemClick and onDestroy can dismiss
     * it.
     */
    private LayoutMenuPopup dropDownMenu;
    /**
     * onDestroy unregisters contentObserver through ScreenshotUtils only when this flag is set and
     * the observer is non-null.
     */
    public boolean startScreenshort;
    public ContentObserver contentObserver;
    public boolean jsNavCallGone;
    /**
     * Records the last gone value passed to controlBottomTabLayout by a call with jscall set.
     */
    public boolean jsTabCallGone;
    /**
     * While true, controlBottomTabLayout returns at once and leaves the tab bar as it is.
     */
    public boolean touchHide;
    /**
     * Guards the pre-KitKat placeholder height in onConfigurationChanged. Landscape sets it false,
     * and portrait adds one status bar height back only while it is false, so repeated portrait
     * events don't keep growing the placeholder.
     */
    public boolean isBarHeightVisiable = true;

    private ConfirmDialog alertDialog;
    private ActionMenuPopup tabMenuPopup;
    private ContactHelper contactHelper;
    private MainActivityHook activityHook;
    private ConfirmDialog quitDialog;
    private ImageButton suspensionLeftButton;
    private ImageButton suspensionRightButton;
    /**
     * Created with the activity and registered in initView, so it exists before any payment
     * broadcast can be delivered.
     */
    private PayResultReceiver payReceiver = new PayResultReceiver();
    /**
     * Created and registered only when jsKeyEventEnabled is set. It stays null otherwise, which
     * onDestroy checks before unregistering.
     */
    private HomeKeyReceiver mHomeKeyReceiver;

    public void error(String error, Object args) {
    }


    /**
     * Routes local payment broadcasts to the page. PAY_ACTION passes its code extra to the static
     * jsCallbackMethod through postJsCallback. XCX_ACTION passes its extMsg extra to the callback
     * named in AppConstants.jsCallbackMethod through postCallback.
     */
    class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PAY_ACTION.equals(intent.getAction())) {
                String code = intent.getStringExtra("code");
                if (AppUtils.isLocalWebview(context)) {
                    // Joining with an empty string turns a missing code extra into the text "null"
                    // rather than a null reference.
                    postJsCallback(code + "");
                } else {
                    postJsCallback(code + "");
                }
            } else if (XCX_ACTION.equals(intent.getAction())) {
                postCallback(AppConstants.jsCallbackMethod, intent.getStringExtra("extMsg"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hook is created here and is consulted first in onActivityResult and
        // onRequestPermissionsResult. When it reports a result as handled, the activity's own
        // handling for that result stops.
        activityHook = new MainActivityHook();
        activityHook.onCreateActivity(this);

        String manufacturer = DeviceInfo.getManufacturer();
        if (appConfig.pushEnabled) {
            // Small notification icon: the configured icon when its name resolves to a resource, 0
            // when the name does not resolve, and the launcher icon when no name is set.
            int iconId = 0;
            if (!TextUtils.isEmpty(appConfig.pushIconName)) {
                iconId = ResourceUtils.getImageResId(this, appConfig.pushIconName);
                if (iconId <= 0) {
                    iconId = 0;
                }
            } else {
                iconId = R.mipmap.ic_launcher;
            }

            // Only one push provider is started. A manufacturer-specific service (hwInit or
            // registMiPush) is used when the manufacturer matches and that service's app id or
            // keys are present, and the default service is stopped first. Otherwise jpushInt is
            // used when JPUSH_APPKEY meta-data exists. pushType records the choice as "3", "2" or
            // "1", and it keeps its previous value when no branch applies.
            if (("Huawei".equalsIgnoreCase(manufacturer) || "HONOR".equalsIgnoreCase(manufacturer))
                    && AppUtils.getMetaDataInt(this, "com.huawei.hms.client.appid", Integer.class) > 0) {
                PushComponent.stopJpush(this);
                appConfig.pushType = "3";
                PushComponent.hwInit(this);
            } else if ("Xiaomi".equalsIgnoreCase(manufacturer)
                    &&
                    !TextUtils.isEmpty(getResources().getString(R.string.mi_app_id)) &&
                    !TextUtils.isEmpty(getResources().getString(R.string.mi_app_key))) {
                PushComponent.stopJpush(this);
                appConfig.pushType = "2";
                int largeIconId = ResourceUtils.getImageResId(this, "test");
                PushComponent.registMiPush(this, appConfig.pushSetting, iconId, largeIconId);
            } else if (!TextUtils.isEmpty(AppUtils.getMetaData(this, "JPUSH_APPKEY", String.class))) {
                appConfig.pushType = "1";
                int largeIconId = ResourceUtils.getImageResId(this, "test");
                PushComponent.jpushInt(this, appConfig.pushSetting, iconId, largeIconId);
            }
        }

        // The receiver only forwards home and recent-apps presses to the page, so it is registered
        // only when JS key events are enabled.
        if (appConfig.jsKeyEventEnabled) {
            IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            mHomeKeyReceiver = new HomeKeyReceiver();
            registerReceiver(mHomeKeyReceiver, homeFilter);
        }

        // Asks for the phone-state permission one second after creation. The request uses code
        // 140, whose grant is handled in onRequestPermissionsResult.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getPermission();
            }
        }, 1000);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void initView() {

        // Registered through LocalBroadcastManager, so only broadcasts sent through that manager
        // inside this app reach payReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(PAY_ACTION);
        filter.addAction(XCX_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver, filter);

        // Picks one of four layouts from which of navAlpha and tabAlpha are valid alpha values:
        // top only, bottom only, both, or neither translucent. Every layout must provide the view
        // ids looked up afterwards.
        if (AppUtils.isValidAlpha(appConfig.navAlpha) &&
                !AppUtils.isValidAlpha(appConfig.tabAlpha)) {
            setContentView(R.layout.activity_main_nav_alpha);//只有顶部透明
        } else if (!AppUtils.isValidAlpha(appConfig.navAlpha) &&
                AppUtils.isValidAlpha(appConfig.tabAlpha)) {
            setContentView(R.layout.activity_main_tab_alpha);//只有底部透明
        } else if (AppUtils.isValidAlpha(appConfig.tabAlpha) &&
                AppUtils.isValidAlpha(appConfig.navAlpha)) {
            setContentView(R.layout.activity_main_full);//顶部底部都透明
        } else {
            setContentView(R.layout.activity_main);//顶部底部都不透明
        }

        // The navigation bar is built first so that mNavigateLayout and the title exist. The tab
        // host is built later because initTabs sizes it.
        initNavigationBar();

        // From KitKat on, the status bar is made transparent and the barHeight view fills its
        // place at exactly the status bar height. Older versions hide the placeholder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            barHeight = findViewById(R.id.barHeight);
            SystemBarHelper.immersiveStatusBar(this, 0.0F);//4.4以上显示占位栏
            // When both bars are translucent, a second placeholder twice the status bar height is
            // shown, e.g. 48 px for a 24 px status bar.
            if (Float.parseFloat(appConfig.navOpacity) < 1 && Float.parseFloat(appConfig.tabOpacity) < 1) {//底部置顶都透明
                View barHeight2 = findViewById(R.id.barHeight2);
                ViewGroup.LayoutParams layoutParams = barHeight2
                        .getLayoutParams();
                layoutParams.height = SystemBarHelper
                        .getStatusBarHeight(this) * 2;
                barHeight2.setLayoutParams(layoutParams);
                barHeight2.setVisibility(View.VISIBLE);
            }
            barHeight.setVisibility(View.VISIBLE);//占位
            //设置占位栏高度
            ViewGroup.LayoutParams layoutParams = barHeight
                    .getLayoutParams();
            layoutParams.height = SystemBarHelper.getStatusBarHeight(this);
            barHeight.setLayoutParams(layoutParams);
            barHeight.setBackgroundColor(appConfig.statusBarColor);

            // With a visible navigation bar, the placeholder takes the nav bar color at navAlpha.
            // This replaces statusBarColor set just above, so the status area matches the nav bar.
            if (appConfig.navVisible) {
                int alpha = Integer.parseInt(appConfig.navAlpha);
                barHeight.setBackgroundColor(AppUtils.setColorAlpha(appConfig.navBarColor, alpha));//设置占位栏背景色
            }

            SystemBarHelper.setHeightAndPadding(this, barHeight);

            // Mode 1 switches the status bar icons to their dark variant.
            if (appConfig.statusBarDarkMode == 1)
                AppUtils.setStatusBarMode(getWindow(), true);//设置状态栏黑色颜色
        } else {
            findViewById(R.id.barHeight).setVisibility(View.GONE);
        }
        // The order here matters. initTabHost must run before checkUpdate, which reads the first
        // tab's URL, and updateManager must exist before any permission result calls download.
        initSuspensionButtons();
        initCopyright();
        initTabHost();
        initDrawer();
        updateManager = new UpdateManager(context);
        checkUpdate();
    }

    /**
     * Shows one floating button only when the float menu is enabled and has items. Position "1"
     * shows the left button, "2" the right one, and any other value shows neither. Both buttons
     * share one onClick case, which opens TopMenuPopup.
     */
    private void initSuspensionButtons() {
        if (appConfig.floatMenuEnabled && appConfig.uiConfig.getFloatMenuItems() != null &&
                appConfig.uiConfig.getFloatMenuItems().size() > 0)
        {
            if (appConfig.floatButtonPosition.equals("1")) {
                suspensionLeftButton = findViewById(R.id.suspensionLeftBt);
                suspensionLeftButton.setVisibility(View.VISIBLE);
                suspensionLeftButton.setOnClickListener(this);
            }else if (appConfig.floatButtonPosition.equals("2")) {
                suspensionRightButton= findViewById(R.id.suspensionRightBt);
                suspensionRightButton.setVisibility(View.VISIBLE);
                suspensionRightButton.setOnClickListener(this);
            }
        }
    }

    /**
     * 初始化顶部
     */
    private void initNavigationBar() {
        // The title color and size are applied before the visibility check, so the title is styled
        // even when the bar is hidden.
        title = findViewById(R.id.navTitle);
        title.setTextColor(Color.parseColor(appConfig.titleColor));
        float realFontSize = Float.parseFloat(appConfig.titleFontSize);
        title.setTextSize(realFontSize);
        if (!appConfig.navVisible) {
            findViewById(R.id.navLayout).setVisibility(View.GONE);
            findViewById(R.id.navLine).setVisibility(View.GONE);
        } else {
            // A translucent nav bar (navOpacity below 1) drops its divider line. A color string
            // that fails to parse is logged, and the line keeps its layout appearance.
            try {
                findViewById(R.id.navLine).setBackgroundColor(Color.parseColor(appConfig.navLineColor));
                if (Float.parseFloat(appConfig.navOpacity) < 1)
                    findViewById(R.id.navLine).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // navLayoutState "0" hides the bar layout, but its buttons are still wired below.
            if (appConfig.navLayoutState.equals("0"))
                findViewById(R.id.navLayout).setVisibility(View.GONE);
            mNavigateLayout = findViewById(R.id.navLayout);
            mNavigateLayout.setBackgroundColor(appConfig.navBackgroundColor);
            if (AppUtils.isValidAlpha(appConfig.navAlpha)) {
                mNavigateLayout.getBackground().setAlpha(
                        Integer.parseInt(appConfig.navAlpha));
            }
            rightNavigationConfig = appConfig.rightNavFunction;
            share = findViewById(R.id.share);
            share.setOnClickListener(this);
            // rightNavFunction "-1" hides the right icon, and any other non-empty value shows it
            // with rightNavIcon. An empty value leaves the icon as the layout defines it.
            if (!TextUtils.isEmpty(rightNavigationConfig) && "-1".equals(rightNavigationConfig)) {
                share.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(rightNavigationConfig)) {
                share.setVisibility(View.VISIBLE);
                share.setImageResource(ResourceUtils.getImageResId(this, appConfig.rightNavIcon));
            }

            leftNavigationConfig = appConfig.leftNavFunction;
            mLeftMenu = findViewById(R.id.ivOpenLeft);
            mLeftMenu.setOnClickListener(this);
            // The left icon follows the same rules as the right one, using leftNavFunction and
            // leftNavIcon.
            if (!TextUtils.isEmpty(leftNavigationConfig) && "-1".equals(leftNavigationConfig)) {
                mLeftMenu.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(leftNavigationConfig)) {
                mLeftMenu.setImageResource(ResourceUtils.getImageResId(this, appConfig.leftNavIcon));
                mLeftMenu.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The height is sampled here because the tab host has been measured by the time the window
        // gains focus.
        tabHostHeight = mTabHost.getHeight();
    }

    /**
     * 版权
     */
    private void initCopyright() {
        if (appConfig.copyrightEnabled) {
            if (appConfig.copyrightVisible) {
                copyright = findViewById(R.id.copyright);
                if (AppUtils.isValidAlpha(appConfig.tabAlpha)) {
                    copyright.getBackground().setAlpha(
                            Integer.parseInt(appConfig.tabAlpha));
                }
                copyright.setVisibility(View.VISIBLE);
                copyright.setText(AppConstants.copyrightText);
                copyright.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(MainActivity.this,
                                WebActivity.class);
                        intent.putExtra("titleText", AppConstants.copyrightText);
                        intent.putExtra("url", AppConstants.copyrightUrl);
                        MainActivity.this.startActivity(intent);
                        new NoticeDialog(MainActivity.this, false);
                    }
                });
            }
        }
    }


    private void initDrawer() {
        // A fully transparent scrim keeps the content undimmed while the drawer opens. Only
        // drawerGestureMode "2" lets the user swipe the drawer. Other values lock it closed to
        // gestures, but openDrawer calls from openLeftMenu still open it.
        mDrawerLayout = findViewById(R.id.id_drawerLayout);
        mDrawerLayout.setScrimColor(0x00000000);
        if (appConfig.drawerGestureMode.equals("2")) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // Without leftMenuEnabled, no menu fragment and no slide listener are installed, and
        // openLeftMenu and closeLeftMenu do nothing.
        if (appConfig.leftMenuEnabled) {
            LeftMenuFragment leftMenuFragment = new LeftMenuFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.left_menu_content, leftMenuFragment)
                    .commit();
            if (appConfig.drawerBackgroundRes > 0) {
                mDrawerLayout.setBackgroundResource(appConfig.drawerBackgroundRes);
            }
            if (appConfig.drawerGestureMode.equals("2")) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            }
            initDrawerListener();
        }
    }

    private void initDrawerListener() {
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Child 0 is the main content, and it moves with the drawer's slide offset.
                // Example with slideOffset 0.5: remaining is 0.5, the content scales to 0.9, the
                // drawer scales to 0.85, the drawer alpha is 0.8, and the content shifts by half
                // the drawer width.
                View mContent = mDrawerLayout.getChildAt(0);
                // 剩余未滑出的比例
                float remaining = 1.0f - slideOffset;
                float rightScale = 0.2f * remaining + 0.8f;

                // Style "0" scales both views, and only for a drawer tagged LEFT. It moves the web
                // view to a software layer during the slide, and onDrawerClosed restores that.
                // Style "1" only fades the drawer and slides the content.
                if (appConfig.drawerAnimStyle.equals("0")) {
                    if (drawerView.getTag().equals("LEFT")) {
                        getWebFragment().setBrowserLayerType(View.LAYER_TYPE_SOFTWARE);
                        float leftScale = 1.0f - 0.3f * remaining;
                        ViewHelper.setScaleX(drawerView, leftScale);
                        ViewHelper.setScaleY(drawerView, leftScale);
                        ViewHelper.setScaleX(mContent, rightScale);
                        ViewHelper.setScaleY(mContent, rightScale);
                        ViewHelper.setAlpha(drawerView, 0.6f + 0.4f * (1 - remaining));
                        ViewHelper.setTranslationX(mContent, drawerView.getMeasuredWidth()
                                * (1 - remaining));
                        // The pivot at the left edge and vertical middle keeps the content's left
                        // edge at its translated position while it shrinks.
                        ViewHelper.setPivotX(mContent, 0.0f);
                        ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                        mContent.postInvalidate();
                    }
                } else {
                    if (appConfig.drawerAnimStyle.equals("1")) {
                        ViewHelper.setAlpha(drawerView, 0.6f + 0.4f * (1 - remaining));
                        ViewHelper.setTranslationX(mContent, drawerView.getMeasuredWidth()
                                * (1 - remaining));
                        ViewHelper.setPivotX(mContent, 0.0f);
                        ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                        mContent.invalidate();
                    } else {
                        if (appConfig.drawerAnimStyle.equals("2")) {

                        }
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Returns the web view to its default layer type after a style "0" slide moved it
                // to a software layer.
                getWebFragment().setBrowserLayerType(View.LAYER_TYPE_NONE);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    /**
     * 初始化TabHost并绑定事件
     */
    private void initTabHost() {
        // The tab host swaps fragments inside realtabcontent using the activity's fragment
        // manager. This activity listens for changes, so every switch reaches onTabChanged.
        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setOnTabChangedListener(this);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }

        // The first tab shown is the tab bar's defaultIndex, or 0 when there is no tab bar config.
        initTabs();
        if(appConfig.uiConfig.getTabBar() != null) {
            mTabHost.setCurrentTab(appConfig.uiConfig.getTabBar().getDefaultIndex());
        }else{
            mTabHost.setCurrentTab(0);//设置默认选中第一个tab
        }


        try {
            findViewById(R.id.divide).setBackgroundColor(
                    Color.parseColor(appConfig.tabDividerColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A hidden tab bar still has all its tabs and fragments created. Only the bar and its
        // divider are hidden.
        if (!appConfig.tabBarVisible) {
            mTabHost.setVisibility(View.GONE);
            findViewById(R.id.divide).setVisibility(View.GONE);
        }
    }

    /**
     * 动态设置Tab数量及文字、图片
     */
    private void initTabs() {
        // isTextMode becomes true when every item has style 3 or every item has style 2. It only
        // hides the icons of style 1 or 3 items, so it has an effect only when every item is style
        // 3.
        boolean isTextMode = false;
        int normalColor = Color.WHITE;
        int selectedColor = Color.WHITE;

        if (appConfig.tabBarVisible) {
            int textCount = 0;
            int iconCount = 0;
            for (LayoutItem item : appConfig.uiConfig.getTabBar().getItems()) {
                if (item.getStyle() == 3) {
                    textCount++;
                }
                if (item.getStyle() == 2) {
                    iconCount++;
                }
            }

            if (textCount == appConfig.uiConfig.getTabBar().getItems().size()
                    || iconCount == appConfig.uiConfig.getTabBar().getItems().size()) {
                isTextMode = true;
            }
            // The tab bar height is read from the config in dp. A value that fails to parse, or is
            // not positive, falls back to 45 dp.
            tabCount = appConfig.uiConfig.getTabBar().getItems().size();
            int pxHeight;
            try {
                pxHeight = AppUtils.dpToPx(this, Integer.parseInt(appConfig.uiConfig.getTabBar().getHeight()));
                if (pxHeight <= 0) {
                    pxHeight = AppUtils.dpToPx(this, 45.0f);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                pxHeight = AppUtils.dpToPx(this, 45.0f);
            }
            ViewGroup.LayoutParams lp = mTabHost.getLayoutParams();
            lp.height = pxHeight;
            mTabHost.setLayoutParams(lp);
            mTabHost.requestLayout();

        }
        // Both colors start as white. If one fails to parse, it and any color after it stay white,
        // and the exception is logged.
        try {
            normalColor = Color.parseColor(appConfig.uiConfig.getTabBar().getBackgroundColor());
            selectedColor = Color.parseColor(appConfig.uiConfig.getTabBar().getBackgroundSelectedColor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String textSize = appConfig.uiConfig.getTabBar().getTextSize();

        // Each tab gets the tag "tab" plus its index. onTabChanged strips "tab" to recover the
        // index, so tags must follow the item order.
        int count = 0;
        for (final LayoutItem item : appConfig.uiConfig.getTabBar().getItems()) {
            TabHost.TabSpec spec = mTabHost.newTabSpec("tab" + count);
            View v = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
            if (appConfig.tabBarVisible) {
                v.setBackgroundDrawable(DrawableUtils.createBackgroundSelector(normalColor, selectedColor));
                if (AppUtils.isValidAlpha(appConfig.tabAlpha)) {
                    v.getBackground().setAlpha(
                            Integer.parseInt(appConfig.tabAlpha));
                }
                TextView title = v.findViewById(R.id.tab_title);
                ImageView icon = v.findViewById(R.id.ivTabIcon);

                if (!TextUtils.isEmpty(textSize)) {
                    title.setTextSize(Integer.parseInt(textSize));
                }

                // Style 1 shows icon and text, style 2 shows the icon only, and style 3 shows the
                // text only.
                if (item.getStyle() == 1
                        || item.getStyle() == 3) {
                    if (isTextMode) {
                        icon.setVisibility(View.GONE);
                    }
                    String textNormalColor = appConfig.uiConfig.getTabBar().getTextColor();
                    String textSelectedColor = appConfig.uiConfig.getTabBar().getTextSelectedColor();
                    title.setTextColor(DrawableUtils.createTextColorSelector(Color.parseColor(textNormalColor),
                            Color.parseColor(textSelectedColor)));
                    title.setText(item.getText());
                }

                if (item.getStyle() == 1
                        || item.getStyle() == 2) {
                    // The icon side is half the tab host's current height minus 10 px, e.g. 50 px
                    // for a 120 px bar.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mTabHost.getHeight() / 2 - 10,
                            mTabHost.getHeight() / 2 - 10);
                    icon.setLayoutParams(params);
                    Drawable d = DrawableUtils.createIconSelector(this, item.getIconDefault(), item.getIconSelect());
                    icon.setImageDrawable(d);
                    if (item.getStyle() == 2) {
                        title.setVisibility(View.GONE);
                    }

                    if (item.getStyle() == 2) {
                        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                }
            }
            spec.setIndicator(v);
            // The tab content is an empty placeholder view. The page itself lives in the
            // TabFragmentHolder fragment added with the same spec.
            spec.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    return new View(MainActivity.this);
                }
            });
            // Only the default tab, or every tab when the bar is hidden, is flagged to load at
            // once. The default tab gets its url when that starts with http and its defaultUrl
            // otherwise, while the other tabs get their url.
            Bundle args = new Bundle();
            //启动时主动先加载第一个webview
            args.putBoolean("isFirstLoad", (count == appConfig.uiConfig.getTabBar().getDefaultIndex() || !appConfig.tabBarVisible));
            args.putString("titleText", item.getTitleText());
            args.putString("url", (count == appConfig.uiConfig.getTabBar().getDefaultIndex() ?
                    (!TextUtils.isEmpty(item.getUrl()) && item.getUrl().startsWith("http") ? item.getUrl() : item.getDefaultUrl())
                    : item.getUrl()));
            args.putInt("tab_index", count);
            args.putBoolean("is_tab", true);
            args.putBoolean("newFragment", false);
            mTabHost.addTab(spec, TabFragmentHolder.create().getClass(), args);
            // The touch listener sees ACTION_DOWN before the tab widget handles the click, so
            // function tabs can act without being selected.
            mTabHost.getTabWidget().getChildAt(count).setOnTouchListener(new TabTouchListener(count, item));
            count++;
        }
    }

    /**
     * Decides on each press whether a tab runs a menu function or switches tabs normally. A
     * handled numeric function returns true, which consumes the touch so the tab is not selected.
     * Unlisted numeric codes return false. A URL item notifies the shown fragment of a reselect
     * and returns false, so the tab host still switches.
     */
    private class TabTouchListener implements View.OnTouchListener {
        private int tabIndex;
        private LayoutItem layoutItem;

        private TabTouchListener(int tabIndex, LayoutItem layoutItem) {
            this.tabIndex = tabIndex;
            this.layoutItem = layoutItem;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The function is checked before the URL, so an item that has both acts as a
                // function tab. Code "11" runs the item's url as script through
                // handleMenuFunction.
                if (!TextUtils.isEmpty(layoutItem.getFunction()) && Pattern.matches("\\d+", layoutItem.getFunction())) {
                    if (layoutItem.getFunction().equals("11")) {
                        handleMenuFunction(layoutItem.getFunction(),layoutItem.getUrl());
                        return true;
                    }
                    switch (layoutItem.getFunction()) {
                        case "0":
                            EventBus.getDefault().post("share");
                            return true;
                        case "1":
                            EventBus.getDefault().post("qrzxing");
                            return true;
                        case "2":
                            Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                            MainActivity.this.startActivity(intent);
                            return true;
                        case "3":
                            EventBus.getDefault().post("clearCache");
                            return true;
                        case "4":
                            openBrowser();
                            return true;
                        case "5":
                            EventBus.getDefault().post("goForward");
                            return true;
                        case "6":
                            EventBus.getDefault().post("goBack");
                            return true;
                        case "7":
                            EventBus.getDefault().post("reload");
                            return true;
                        case "8":
                            MainActivity.this.quit();
                            return true;
                        case "9":
                            openLeftMenu();
                            return true;
                        case "10":
                            if (layoutItem.getSubItems() != null
                                    && layoutItem.getSubItems().size() > 0) {
                                showTabPopup(v, layoutItem);
                            }
                            return true;
                        default:
                            return false;
                    }
                } else if (!TextUtils.isEmpty(layoutItem.getUrl()) && (layoutItem.getUrl().startsWith("http") || layoutItem.getUrl().startsWith("https"))) {
                    // The fragment here is the one shown before the switch, since the touch
                    // arrives before the tab widget selects the new tab.
                    if (getCurrentFragment() != null
                            && getCurrentFragment() instanceof TabReselectListener) {
                        ((TabReselectListener) (getCurrentFragment())).onTabReselect(
                                layoutItem, tabIndex, false);
                    }
                    return false;
                } else {
                    return false;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                return false;
            }
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                // The right icon uses dynamicRightNavigation, filled from rightNavFunction on
                // first use, and the tap does nothing when neither is set. Code "12" opens a
                // drop-down of the top-right menu items 5 px below the icon, and any other code
                // goes to the web fragment's getFunction.
                if (TextUtils.isEmpty(dynamicRightNavigation)) {
                    if (TextUtils.isEmpty(appConfig.rightNavFunction)) {
                        return;
                    }
                    dynamicRightNavigation = appConfig.rightNavFunction;
                }
                if (dynamicRightNavigation.equals("12")) {
                    if (appConfig.uiConfig.getTopRightMenu() != null && null != appConfig.uiConfig.getTopRightMenu().getItems() && appConfig.uiConfig.getTopRightMenu().getItems().size() > 0) {
                        dropDownMenu = new LayoutMenuPopup(MainActivity.this, null, appConfig.uiConfig.getTopRightMenu());
                        dropDownMenu.showAsDropDown(v, 0, 5);
                    }
                } else {
                    getWebFragment().getFunction(dynamicRightNavigation);
                }
                break;
            case R.id.ivOpenLeft:
                // The left icon follows the same rules as the right one, using the left values and
                // the top-left menu items.
                if (TextUtils.isEmpty(dynamicLeftNavigation)) {
                    if (TextUtils.isEmpty(appConfig.leftNavFunction)) {
                        return;
                    }
                    dynamicLeftNavigation = appConfig.leftNavFunction;
                }
                if (dynamicLeftNavigation.equals("12")) {
                    if (appConfig.uiConfig.getTopLeftMenu() != null && null != appConfig.uiConfig.getTopLeftMenu().getItems() && appConfig.uiConfig.getTopLeftMenu().getItems().size() > 0) {
                        dropDownMenu = new LayoutMenuPopup(MainActivity.this, appConfig.uiConfig.getTopLeftMenu(), null);
                        dropDownMenu.showAsDropDown(v, 0, 5);
                    }
                } else {
                    getWebFragment().getFunction(dynamicLeftNavigation);
                }
                break;
            case R.id.suspensionLeftBt:
            case R.id.suspensionRightBt:
                // Both floating buttons open the same centered popup of float menu items. A new
                // popup is built on each tap and kept so menuItemClick can dismiss it.
                suspensionPopup = new TopMenuPopup(this,appConfig.uiConfig.getFloatMenuItems());
                suspensionPopup.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                break;

        }
    }

    /**
     * Runs the action that was waiting for a permission, chosen by request code. 10125 adds the
     * contact in AppConstants.addContactJson and reports "1" or "0". 10127 opens the image picker
     * for result 10128, 10121 opens the contact picker for result 10124, 10122 sends all contacts
     * as JSON, and 10131 sends phone info when it is available.
     */
    @Override
    public void onGranted(int requestCode) {
        if (requestCode == 10125) {
            if (!TextUtils.isEmpty(AppConstants.addContactJson)) {
                AddContact contact = new AddContact();
                try {
                    // Malformed contact JSON shows a toast and sends no callback at all.
                    contact = gson.fromJson(AppConstants.addContactJson, AddContact.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    AppUtils.showToast(this, "联系人信息有误");
                    return;
                }
                if (new ContactHelper(this).addContact(contact)) {
                    postCallback(AppConstants.addContactCallback, "1");
                } else {
                    postCallback(AppConstants.addContactCallback, "0");
                }
            }
        } else if (requestCode == 10127) {
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 10128);
        } else if (requestCode == 10121) {
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI), 10124);
        } else if (requestCode == 10122) {
            ContactHelper helper = new ContactHelper(this);
            String params = gson.toJson(helper.readContacts());
            postCallback(AppConstants.readContactsCallback, params);
        } else if (requestCode == 10131) {
            PhoneInfoModel model = AppUtils.getPhoneInfo(this);
            if (model != null) {
                postCallback(AppConstants.phoneInfoCallback, gson.toJson(model));
            }
        }
    }

    /**
     * Only the contact codes show a denial dialog; a denial for any other code is ignored here.
     */
    @Override
    public void onDenied(List<String> permissions, int requestCode) {
        if (requestCode == 10125) {
            PermissionHelper.showDeniedDialog(this, "修改联系人", -1);
        } else if (requestCode == 10121 || requestCode == 10122) {
            PermissionHelper.showDeniedDialog(this, "读取联系人", -1);
        }
    }

    /**
     * An empty callback name sends nothing. Otherwise the script goes to the local or X5 browser,
     * depending on which webview the app uses.
     */
    private void postCallback(String callback, String data) {
        if (TextUtils.isEmpty(callback)) return;
        String script = JavaScriptUtils.geneciCallbackFunction(callback, data);
        if (AppUtils.isLocalWebview(this)) {
            JavaScriptUtils.postJsInWebView(this, getWebFragment().getLocalBrowser(), script);
        } else {
            JavaScriptUtils.postJsInWebView(this, getWebFragment().getX5Browser(), script);
        }
    }

    public void openBrowser() {
        getWebFragment().onAwakeOtherBrowser("");
    }

    /**
     * The popup gets the item's sub-items and the tab count, and it drops down 5 px below the
     * touched tab.
     */
    private void showTabPopup(View view, LayoutItem item) {
        tabMenuPopup = new ActionMenuPopup(this, item.getSubItems(), tabCount);
        if (tabMenuPopup != null) {
            tabMenuPopup.showAsDropDown(view, 0, 5);
        }
    }

    /**
     * Looks the fragment up by the current tab's tag, the same tag used when the tab was added.
     * The result is the TabFragmentHolder, not the page itself.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
    }

    /**
     * Expects the current tab to hold a TabFragmentHolder whose visible child is a WebFragment.
     * Almost every page interaction in this class goes through this method.
     */
    public WebFragment getWebFragment() {
        return (WebFragment) ((TabFragmentHolder) getCurrentFragment()).getCurrentFragment();
    }

    /**
     * With JS key events on, the menu key calls the page's onTask(), and the key still continues
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && appConfig.jsKeyEventEnabled) {
            getWebFragment().postJS("javascript:onTask();");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // A pushed child fragment inside the current tab is popped first, and that back press ends
        // there.
        if (getCurrentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
            getCurrentFragment().getChildFragmentManager().popBackStack();
            return;
        }

        // The page is told about the press through onBack(), but the native handling below still
        // runs.
        if (appConfig.jsKeyEventEnabled) {
            getWebFragment().postJS("javascript:onBack();");
        }

        // With backKeyEnabled off, nothing more happens. Mode "0" prefers web history: when
        // offline (network type 0) it goes straight to the exit logic, and otherwise it goes back
        // in the webview when it can.
        if (appConfig.backKeyEnabled) {
            if (appConfig.backKeyMode.equals("0")) {
                if (AppUtils.getNetworkType(this) == 0) {
                    handleBackPress();
                    return;
                }
                if (getWebFragment().canGoback()) {
                    getWebFragment().goBack();
                } else {
                    handleBackPress();
                }
            } else {
                handleBackPress();
            }
        }
    }

    /**
     * 连续按钮退出
     */
    private void handleBackPress() {
        // A press more than 2000 ms after the recorded one opens a new window. It goes back in the
        // webview if possible, or else shows the exit hint when exitMode is "1". A press inside
        // the window quits. Example: presses at 0 and 1500 ms quit; presses at 0 and 2500 ms open
        // two windows.
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            lastBackTime = System.currentTimeMillis();
            if (getWebFragment().canGoback())
                getWebFragment().goBack();
            else if ("1".equals(appConfig.exitMode))
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT)
                        .show();
        } else {
            quit();
        }
    }

    /**
     * 退出app
     */
    public void quit() {
        // exitMode "0" asks for confirmation through a dialog that is created once and reused. Any
        // other mode exits at once.
        if ("0".equals(appConfig.exitMode)) {
            if (quitDialog == null)
                quitDialog = new ConfirmDialog(context, "确定退出吗？",
                        "取消", "确定", null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                killApp();
                            }
                        });
            quitDialog.show();
        } else {
            killApp();
        }
    }

    private void killApp() {
        // Clears the saved js_orientation value, finishes every activity tracked by ActivityStack,
        // and then ends the process, so no code after this call runs.
        PreferenceUtils.remove(this,
                "js_orientation");
        ActivityStack.getInstance().finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private void openUrlOrAlert(String data) {
        // Text starting with http loads in the active webview. Any other text is shown in a
        // confirm dialog whose confirm button only hides it.
        if (data.startsWith("http")) {
            if (AppUtils.isLocalWebview(this))
                getWebFragment().getLocalBrowser().loadUrl(data);
            else
                getWebFragment().getX5Browser()
                        .loadUrl(data);
        } else {
            alertDialog = new ConfirmDialog(this, data, "取消", "确定",
                    null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.hide();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * 转义后放入js单引号字符串
     */
    private static String escapeJs(String value) {
        // Backslashes are escaped first so that the escapes added afterwards are not doubled.
        // Example: the input it's becomes it\'s, and a line break becomes \n, so the value fits
        // inside a single-quoted JS string.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results pass through a fixed order of checks, and one code can meet several of them.
        // Share codes go to TencentComponent. Then come picker, crop and camera results, then
        // returns from the settings screen, then the hook and then the QR scanner. Anything left
        // is forwarded to the current web fragment before the WeiboComponent check.
        if (requestCode == 10103
                || requestCode == 10104
                || requestCode == 11101) {
            TencentComponent.handleShareResult(this, requestCode,
                    resultCode, intent);
        }

        // A cancelled contact pick has no intent and returns from the whole method early.
        if (requestCode == 10124) {
            if (intent == null) {
                return;
            }
            contactHelper = new ContactHelper(this);
            ContactModel contact = contactHelper.readPickedContact(intent);
            String params = gson.toJson(contact);
            String callbackScript = JavaScriptUtils.geneciCallbackFunction(
                    AppConstants.pickContactCallback, params);
            JavaScriptUtils.postJsInWebView(this, getWebFragment().getBrowser(), callbackScript);
        }

        // The picked image is sent for cropping, and the crop target is stored for the 10129
        // result. A cancelled pick ends the method here.
        if (requestCode == 10128) {
            if (intent == null) {
                return;
            }
            Uri uri = intent.getData();
            pickedImageUri = AppUtils.cropImage(this, uri);
        }

        // The crop result decodes a QR code from the stored crop target, not from the returned
        // intent.
        if (requestCode == 10129 && intent != null) {//裁切后回调
            if (pickedImageUri != null) {
                QRCodeComponent.image(this, pickedImageUri);
            }
        }

        if (requestCode == 10130) {
            PhotoResultHandler.handleCameraResult();
        }

        // Returns from the app settings screen stop processing here only when the permission is
        // now granted; otherwise the result continues down the chain.
        if(onActivityResutlForPermission(requestCode)){
            return;
        }

        if (activityHook != null && activityHook.onActivityResult(requestCode, resultCode, intent)) {
            return;
        }

        // scanMode 1 is the default scan. There, qrResultMode "0" sends the text to the page's
        // qrResult, and other modes open or show it. Any other scanMode uses the callback name
        // returned with the scan: scanResultMode "0" calls it, and scanMode is then reset to 1.
        if (requestCode == QRCodeComponent.REQUEST_SCAN && intent != null) {
            String callback = intent.getStringExtra("callback");
            String data = intent.getStringExtra("data");
            if (AppConstants.scanMode == 1) {
                if (appConfig.qrResultMode.equals("0")) {
                    String script = "javascript:qrResult('" + escapeJs(data) + "')";
                    JavaScriptUtils.postJsInWebView(this, getWebFragment().getBrowser(), script);
                } else {
                    openUrlOrAlert(data);
                }
            } else {
                if (AppConstants.scanResultMode.equals("0")) {
                    String script = "javascript:" + callback + "('" + escapeJs(data) + "')";
                    JavaScriptUtils.postJsInWebView(this, getWebFragment().getBrowser(), script);
                } else {
                    openUrlOrAlert(data);
                }
                AppConstants.scanMode = 1;
            }
            return;
        } else {
            // Results that no branch above claimed go to the current web fragment's own
            // onActivityResult.
            currentWebFragment = getWebFragment();
            if (currentWebFragment != null) {
                currentWebFragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
        WeiboComponent.setLoginResult(requestCode, resultCode, intent);
        // Request 2000 clears the saved URL of the playing video.
        if(requestCode == 2000){
            AppConstants.playingVideoUrl = null;
        }

    }


    /**
     * Handles returns from the settings screen. 1100 opens the QR scanner if the camera is now
     * granted, 1200 starts the update download if storage is granted, and 1400 sends the device id
     * to the page's callback if phone state is granted. It returns true only when it acted, so a
     * permission that is still denied lets onActivityResult continue.
     */
    public boolean onActivityResutlForPermission(int requestCode) {
        if (requestCode == 1100) {
            int permission = ContextCompat.checkSelfPermission(this,
                    "android.permission.CAMERA");
            if (permission == PackageManager.PERMISSION_GRANTED) {
                // Posting defers opening the scanner until the current result callback has
                // returned.
                HandlerHolder.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ThirdPartyHelper
                                .openQrScanner(MainActivity.this, appConfig.qrCallback);
                    }
                });
                return true;
            }
        }else if (requestCode == 1200) {
            int permission = ContextCompat.checkSelfPermission(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission == PackageManager.PERMISSION_GRANTED) {
                updateManager.download();
                return true;
            }
        } else if (requestCode == 1400) {
            int permission = ContextCompat.checkSelfPermission(this,
                    "android.permission.READ_PHONE_STATE");

            if (permission == PackageManager.PERMISSION_GRANTED) {
                String script = "javascript:" + appConfig.getDeviceIdCallback() + "('" +
                        AppUtils.getDeviceId(this) + "')";
                JavaScriptUtils.postJsInWebView(MainActivity.this,
                        getWebFragment().getBrowser(), script);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("momo", "MainActivity onPause()");
    }

    @Override
    protected void onDestroy() {
        // The hook is released before the base class teardown. Dialogs and the drop-down are
        // dismissed so they don't outlive the window, and the receivers and the observer
        // registered earlier are removed.
        activityHook.onDestory();
        super.onDestroy();
        if (updateManager != null)
            updateManager.dismissDialogs();
        if (quitDialog != null) {
            quitDialog.dismiss();
            quitDialog = null;
        }
        if (dropDownMenu != null) {
            dropDownMenu.dismiss();
            dropDownMenu = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
        if (mHomeKeyReceiver != null) {
            unregisterReceiver(mHomeKeyReceiver);
        }
        if (startScreenshort && contentObserver != null) {
            ScreenshotUtils.unregisterObserver(getContentResolver(), contentObserver);
            contentObserver = null;
        }
    }


    private void checkUpdate() {
        // Uses the first tab's URL, so the tab bar config must hold at least one item.
        updateManager.checkUpdate(appConfig.uiConfig.getTabBar().getItems().get(0).getUrl());
    }

    /**
     * 开启左边菜单
     */
    public void openLeftMenu() {
        // View.post lets this be called from any thread; the drawer opens on the UI thread.
        if (appConfig.leftMenuEnabled) {
            mDrawerLayout.post(new Runnable() {
                public void run() {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            });
        }
    }

    /**
     * 关闭左边菜单
     */
    public void closeLeftMenu() {
        if (appConfig.leftMenuEnabled) {
            // Closes only when the start drawer is open, so a call while it is closed posts
            // nothing.
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.post(new Runnable() {
                    public void run() {
                        mDrawerLayout.closeDrawers();
                    }
                });
            }
        }
    }

    /**
     * Shows or hides the bottom tab bar on request. Callers pass an optional state and a gone
     * flag, and jscall marks calls that come from the page. The changes are posted so that they
     * run on the UI thread after pending layout.
     */
    public void controlBottomTabLayout(final boolean gone, final String state, final boolean jscall) {
        // Before a height has been measured, 58 dp is used as the height to restore.
        if (tabHostHeight == 0)
            tabHostHeight = AppUtils.dpToPx(this, 58.0f);
        if (touchHide)
            return;
        if (jscall) {
            jsTabCallGone = gone;
        }
        mTabHost.post(new Runnable() {
            @Override
            public void run() {
                // With a state, "0" hides the bar, but only while it has height. Any other state
                // shows the bar: at once at tabHostHeight when gone is false, or animated when
                // gone is true and the bar has collapsed to zero height. Without a state the call
                // toggles, showing a GONE bar and hiding a visible one.
                if (!TextUtils.isEmpty(state)) {
                    if (state.equals("0")) {
                        if (mTabHost.getHeight() > 0) {
                            ViewAnimUtils.hide(mTabHost,
                                    getWebFragment().getRootView(),
                                    tabHostHeight);
                        }
                    } else {
                        if (!gone) {
                            mTabHost.getLayoutParams().height = tabHostHeight;
                            mTabHost.requestLayout();
                            mTabHost.setVisibility(View.VISIBLE);
                        } else {
                            if (mTabHost.getHeight() <= 0) {
                                ViewAnimUtils.show(mTabHost, tabHostHeight);
                            }
                        }
                    }
                } else {
                    if (mTabHost.getVisibility() == View.GONE) {
                        if (!gone) {
                            mTabHost.getLayoutParams().height = tabHostHeight;
                            mTabHost.requestLayout();
                            mTabHost.setVisibility(View.VISIBLE);
                        } else {
                            ViewAnimUtils.show(mTabHost, tabHostHeight);
                        }
                    } else {
                        ViewAnimUtils.hide(mTabHost,
                                getWebFragment().getRootView(),
                                tabHostHeight);
                    }
                }
            }
        });
    }

    @Override
    public void onShowFull() {
        // Full-screen video hides the navigation bar, and onHideFull brings it back. Both do
        // nothing when the bar is configured hidden, because mNavigateLayout is never assigned
        // then.
        if (appConfig.navVisible) {
            mNavigateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHideFull() {
        if (appConfig.navVisible) {
            mNavigateLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSetStateBarColor(String color, String backGroundColor) {
        // Only the first color is applied, to the status-bar placeholder; backGroundColor goes
        // unused.
        int statusBackGround = Color.parseColor(color);
        barHeight.setBackgroundColor(statusBackGround);
    }

    @Override
    public void onHideState(String state) {
    }

    @Override
    public void onJsTitleName(String name, String color) {
    }

    @Override
    public void changeBottomMenu(final BottomMenuItemModel model) {
        // Lets the page restyle one tab and rewrite its config item. An itemId past the last tab
        // is ignored, and runOnUiThread keeps the view changes on the UI thread whatever thread
        // calls this.
        if (model.getItemId() > appConfig.uiConfig.getTabBar().getItems().size() - 1) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View tabView = mTabHost.getTabWidget().getChildTabViewAt(model.getItemId());
                ImageView tabIcon = tabView.findViewById(R.id.ivTabIcon);
                TextView tabText = tabView.findViewById(R.id.tab_title);
                // The icon is replaced only when both images are given, and the text colors only
                // when both colors are given. A fontSize of -1 keeps the current size.
                if (!TextUtils.isEmpty(model.getImageDefault())
                        && !TextUtils.isEmpty(model.getImageSelect())) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            mTabHost.getHeight() / 2 - 10, mTabHost.getHeight() / 2 - 10);
                    tabIcon.setLayoutParams(params);
                    Drawable d = DrawableUtils.createIconSelector(MainActivity.this,
                            model.getImageDefault(), model.getImageSelect());
                    tabIcon.setImageDrawable(d);
                }
                if (!TextUtils.isEmpty(model.getTitle())) {
                    tabText.setText(model.getTitle());
                }
                if (model.getFontSize() != -1) {
                    tabText.setTextSize(model.getFontSize());
                }
                if (!TextUtils.isEmpty(model.getColorDefault())
                        && !TextUtils.isEmpty(model.getColorSelect())) {
                    tabText.setTextColor(DrawableUtils.createTextColorSelector(
                            Color.parseColor(model.getColorDefault()),
                            Color.parseColor(model.getColorSelect())));
                }
                // Style "1" shows icon and text, "2" the icon only, and "3" the text only; other
                // values leave visibility unchanged.
                if (!TextUtils.isEmpty(model.getStyle())) {
                    if (model.getStyle().equals("1")) {
                        tabIcon.setVisibility(View.VISIBLE);
                        tabText.setVisibility(View.VISIBLE);
                    } else if (model.getStyle().equals("2")) {
                        tabIcon.setVisibility(View.VISIBLE);
                        tabText.setVisibility(View.GONE);
                    } else if (model.getStyle().equals("3")) {
                        tabIcon.setVisibility(View.GONE);
                        tabText.setVisibility(View.VISIBLE);
                    }
                }
                if (!TextUtils.isEmpty(model.getName())) {
                    appConfig.uiConfig.getTabBar().getItems().get(model.getItemId()).setName(model.getName());
                }
                // Setting a URL keeps any existing function. Setting only a function clears the
                // URL. Because TabTouchListener checks the function first, a new function takes
                // effect on the next touch.
                if (!TextUtils.isEmpty(model.getUrl())) {
                    appConfig.uiConfig.getTabBar().getItems().get(model.getItemId()).setUrl(model.getUrl());
                } else if (!TextUtils.isEmpty(model.getFunction())) {
                    appConfig.uiConfig.getTabBar().getItems().get(model.getItemId()).setUrl("");
                    appConfig.uiConfig.getTabBar().getItems().get(model.getItemId()).setFunction(model.getFunction());
                }
                if (!TextUtils.isEmpty(model.getClickEvent())) {
                    appConfig.uiConfig.getTabBar().getItems().get(model.getItemId()).setClickEvent(model.getClickEvent());
                }
                // A selectId in range runs that tab's action at once, using the same function
                // codes as TabTouchListener. An item with no function but with a URL is selected
                // instead, and its fragment is told of a reselect with true.
                if (model.getSelectId() > -1
                        && model.getSelectId() < appConfig.uiConfig.getTabBar().getItems().size()) {
                    if (!TextUtils.isEmpty(appConfig.uiConfig.getTabBar().getItems().get(model.getSelectId()).getFunction())) {
                        final LayoutItem layoutItem = appConfig.uiConfig.getTabBar().getItems().get(model.getSelectId());
                        if (layoutItem.getFunction().equals("11")) {
                            handleMenuFunction(layoutItem.getFunction(), appConfig.uiConfig.getTabBar().getItems().get(model.getSelectId()).getUrl());
                        } else {
                            switch (layoutItem.getFunction()) {
                                case "0":
                                    EventBus.getDefault().post("share");
                                    break;
                                case "1":
                                    EventBus.getDefault().post("qrzxing");
                                    break;
                                case "2":
                                    Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                                    MainActivity.this.startActivity(intent);
                                    break;
                                case "3":
                                    EventBus.getDefault().post("clearCache");
                                    break;
                                case "4":
                                    openBrowser();
                                    break;
                                case "5":
                                    EventBus.getDefault().post("goForward");
                                    break;
                                case "6":
                                    EventBus.getDefault().post("goBack");
                                    break;
                                case "7":
                                    EventBus.getDefault().post("reload");
                                    break;
                                case "8":
                                    quit();
                                    break;
                                case "9":
                                    openLeftMenu();
                                    break;
                                case "10":
                                    // The sub-menu drops down from the selected tab's view, not
                                    // from the restyled one.
                                    View tab = mTabHost.getTabWidget().getChildTabViewAt(model.getSelectId());
                                    if (layoutItem.getSubItems() != null
                                            && layoutItem.getSubItems().size() > 0) {
                                        showTabPopup(tab, layoutItem);
                                    }
                                    break;
                            }
                        }
                    } else if (!TextUtils.isEmpty(appConfig.uiConfig.getTabBar().getItems()
                            .get(model.getSelectId()).getUrl())) {
                        mTabHost.setCurrentTab(model.getSelectId());
                        Fragment fragment = getCurrentFragment();
                        if (fragment != null && fragment instanceof TabReselectListener) {
                            ((TabReselectListener) fragment)
                                    .onTabReselect(appConfig.uiConfig.getTabBar().getItems()
                                            .get(model.getSelectId()), model.getSelectId(), true);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onNetType(String netType) {
        // Forwards the network type to the callback name the page registered; an empty name sends
        // nothing.
        if (!AppConstants.netTypeCallback.equals("")) {
            String script = JavaScriptUtils.geneciCallbackFunction(
                    AppConstants.netTypeCallback, netType);
            if (AppUtils.isLocalWebview(this)) {
                JavaScriptUtils.postJsInWebView(this, getWebFragment().getLocalBrowser(), script);
            } else {
                JavaScriptUtils.postJsInWebView(this, getWebFragment().getX5Browser(), script);
            }
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // Recovers the index from the tag set in initTabs, e.g. "tab2" gives 2. It then has the
        // new tab's page load or refresh when the item has a url or defaultUrl.
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof TabFragmentHolder) {
            Fragment childFragment = ((TabFragmentHolder) fragment).getCurrentFragment();
            String tabIndex = tabId.replace("tab", "");
            if (!TextUtils.isEmpty(appConfig.uiConfig.getTabBar().getItems().get(Integer.parseInt(tabIndex)).getUrl())
                    || !TextUtils.isEmpty(appConfig.uiConfig.getTabBar().getItems().get(Integer.parseInt(tabIndex)).getDefaultUrl())) {
                ((TabReselectListener)childFragment).onTabReselect(appConfig.uiConfig.getTabBar().getItems().get(Integer.parseInt(tabIndex)), Integer.parseInt(tabIndex), false);
            }
        }
    }

    @Override
    public void menuItemClick(LayoutItem item) {
        // Closes the drop-down first, then runs the item's menu function with its url as the
        // script for code "11".
        if (dropDownMenu != null) {
            dropDownMenu.dismiss();
        }
        handleMenuFunction(item.getMenuFunction(), item.getUrl());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // An open quit dialog is laid out again for the new screen size.
        if (quitDialog != null && quitDialog.isShowing()) {
            quitDialog.resetLayout();
        }
        // Landscape adds the full-screen flag and sets the placeholder to one status bar height.
        // Portrait clears the flag and, above KitKat, sets it to twice that height, e.g. 24 px in
        // landscape and 48 px in portrait. On KitKat and below, portrait adds one status bar
        // height back only once, guarded by isBarHeightVisiable.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //切换横屏时需要的一些动作
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                ViewGroup.LayoutParams layoutParams = barHeight
                        .getLayoutParams();
                layoutParams.height = SystemBarHelper.getStatusBarHeight(this);
                barHeight.setLayoutParams(layoutParams);
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                isBarHeightVisiable = false;
                ViewGroup.LayoutParams layoutParams = barHeight
                        .getLayoutParams();
                layoutParams.height = SystemBarHelper.getStatusBarHeight(this);
                barHeight.setLayoutParams(layoutParams);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //切换竖屏时需要的一些动作
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                ViewGroup.LayoutParams layoutParams = barHeight
                        .getLayoutParams();
                layoutParams.height = SystemBarHelper
                        .getStatusBarHeight(this) * 2;
                barHeight.setLayoutParams(layoutParams);
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && !isBarHeightVisiable) {
                isBarHeightVisiable = true;
                ViewGroup.LayoutParams layoutParams = barHeight
                        .getLayoutParams();
                layoutParams.height += SystemBarHelper.getStatusBarHeight(this);
                barHeight.setLayoutParams(layoutParams);
            }
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // WeiboComponent reads any response carried by the new intent.
        WeiboComponent.handleWeiboResponse(this, intent);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The hook sees the permission result first. PermissionHelper then handles the shared
        // codes, and the codes below are handled here. Each branch reads only the first grant
        // result.
        if (activityHook.onActivityResutlForPermission(requestCode, permissions, grantResults)) {
            return;
        }

        new PermissionHelper().handlePermissionsResult(requestCode, permissions, grantResults, this);

        // 110 opens the QR scanner, posted on the active webview so it runs after this callback
        // returns.
        if (requestCode == 110) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (AppUtils.isLocalWebview(this)) {
                    getWebFragment().getLocalBrowser().post(new Runnable() {
                        @Override
                        public void run() {
                            ThirdPartyHelper
                                    .openQrScanner(MainActivity.this, appConfig.qrCallback);
                        }
                    });
                } else {
                    getWebFragment().getX5Browser()
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    ThirdPartyHelper
                                            .openQrScanner(MainActivity.this, appConfig.qrCallback);

                                }
                            });
                }
            }
        } else if (requestCode == 120) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 120 starts the pending update download.
                updateManager.download();
            }
        } else if (requestCode == 131) {
            // 131 calls setGeoPermissionsCallback on the active browser's chrome client once
            // location is granted.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (AppUtils.isLocalWebview(this)) {
                    getWebFragment().getLocalBrowser().getLocalBrowserChromeClient().setGeoPermissionsCallback();
                } else {
                    getWebFragment().getX5Browser().getX5BrowserChromeClient().setGeoPermissionsCallback();
                }
            }
        } else if (requestCode == 140) {
            // 140 is the request made by getPermission. On grant, the device id is sent to the
            // page's device-id callback inside the active browser.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (AppUtils.isLocalWebview(this)) {
                    final String callbackName = appConfig.getDeviceIdCallback();
                    getWebFragment().getLocalBrowser().post(new Runnable() {
                        @Override
                        public void run() {
                            String script = "javascript:" + callbackName + "('"
                                    + AppUtils.getDeviceId(MainActivity.this) +
                                    "')";
                            getWebFragment().getLocalBrowser().loadUrl(script);
                        }
                    });
                } else {
                    final String callbackName = appConfig.getDeviceIdCallback();
                    getWebFragment().getX5Browser()
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    String script = "javascript:" + callbackName
                                            + "('" + AppUtils.getDeviceId(MainActivity.this) +
                                            "')";
                                    getWebFragment().getX5Browser()
                                            .loadUrl(script);
                                }
                            });
                }
            }
        } else if (requestCode == 10127) {
            // 10127 opens the image picker, and its pick returns as 10128 in onActivityResult.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 10128);
            }
        }
    }


    /**
     * Sends a payment code to the page. For a callback named payDone and code 9000, it runs
     * javascript:payDone('9000'). The name is read and cleared inside the posted runnable, so only
     * one call is made per name that is set.
     */
    private void postJsCallback(final String result) {
        if (!TextUtils.isEmpty(jsCallbackMethod)) {
            if (AppUtils.isLocalWebview(this)) {
                getWebFragment().getLocalBrowser().post(new Runnable() {
                    @Override
                    public void run() {
                        String script = "javascript:" + jsCallbackMethod
                                + "('" + result +
                                "')";
                        getWebFragment().getLocalBrowser()
                                .postJs(script);
                        jsCallbackMethod = null;
                    }
                });
            } else {
                getWebFragment().getX5Browser()
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                String script = "javascript:" + jsCallbackMethod
                                        + "('" + result
                                        + "')";
                                getWebFragment().getX5Browser()
                                        .postJs(script);
                                jsCallbackMethod = null;
                            }
                        });
            }
        }
    }


    private void handleMenuFunction(String function, String javaScript) {
        // Only purely numeric codes are acted on. Code "11" treats the second argument as script
        // or a link, and every other code goes to the web fragment's getFunction.
        if (TextUtils.isEmpty(function) || !Pattern.matches("\\d+", function)) {
            return;
        }
        if (function.equals("11")) {
            if (!TextUtils.isEmpty(javaScript)) {
                // tel:, sms and Mailto: values are opened by navigating the page to them. Values
                // starting with BSL. or javascript: are wrapped in an immediately invoked
                // function. Anything else goes to postJS unchanged.
                if (javaScript.startsWith("tel:") || javaScript.startsWith("sms") || javaScript.startsWith("Mailto:")) {
                    getWebFragment().postJS("window.location.href = '" + javaScript + "'");
                } else if (javaScript.startsWith("BSL.")) {
                    getWebFragment().postJS("javascript:(!function(){" + javaScript + "}())");
                } else if (javaScript.startsWith("javascript:")) {
                    getWebFragment().postJS("javascript:(!function(){" + javaScript + "}())");
                } else {
                    getWebFragment().postJS(javaScript);
                }
            }
        } else {
            getWebFragment().getFunction(function);
        }
    }

    @Override
    public void menuItemClick(FloatMenuItem model) {
        // Closes the floating popup, then runs the item's function with its script for code "11".
        if (suspensionPopup != null) {
            suspensionPopup.dismiss();
        }
        handleMenuFunction(model.getBtnFunction(),model.getBtnJs());
    }

    @Override
    public void loginSuccess(int code, String callback, String javascript, SHARE_MEDIA platform, String openId, Map<String, Object> data) {
        try {
            // With a callback URL, login details are appended as query parameters and the page
            // loads the result. Example: the callback page gives page?platform=P&openid=O&k=v&. An
            // existing query gets an & first unless it already ends in one. Data values are
            // URL-encoded, but keys, platform and openid are not.
            if (!TextUtils.isEmpty(callback)) {

                StringBuilder builder = new StringBuilder(callback);

                if (!callback.contains("?")) {
                    builder.append("?");
                } else if (callback.trim().charAt(callback.trim().length() - 1) != '&') {
                    builder.append("&");
                }

                builder.append("platform");
                builder.append("=");
                builder.append(platform.toString());
                builder.append("&");
                builder.append("openid");
                builder.append("=");
                builder.append(openId);

                builder.append("&");

                Iterator it = data.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    builder.append((String) entry.getKey());
                    builder.append("=");
                    builder.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
                    builder.append("&");
                }

                if (AppUtils.isLocalWebview(this)) {
                    getWebFragment().getLocalBrowser().loadUrl(builder.toString());
                } else {
                    getWebFragment().getX5Browser().loadUrl(builder.toString());
                }

            } else if (!TextUtils.isEmpty(javascript)) {

                // The caller's own data map gets platform and openid added before it is serialized
                // into the JS callback.
                data.put("platform", platform.toString());
                data.put("openid", openId.toString());
                String params = new Gson().toJson(data);
                String callbackScript = JavaScriptUtils.geneciCallbackFunction(javascript, params);
                JavaScriptUtils.postJsInWebView(this, getWebFragment().getBrowser(), callbackScript);

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void loginError(String error) {
        // The login error text is shown to the user as a short toast.
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    public void getPermission() {
        // Runs only while phone-state permission is missing. A granted permission makes this a
        // no-op.
        if (PermissionChecker.checkSelfPermission(this,
                "android.permission.READ_PHONE_STATE")
                != PackageManager.PERMISSION_GRANTED) {
            // The permission is requested directly on the first ask, when no marker is saved, or
            // when the system says a rationale applies. The marker is saved on that first ask.
            // Otherwise a dialog offers the app settings screen, and its return is handled as 1400
            // in onActivityResutlForPermission.
            if (TextUtils.isEmpty((String) PreferenceUtils.get(this, "permisson_phone_state", ""))
                    ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            "android.permission.READ_PHONE_STATE")) {
                if (PreferenceUtils.get(this,
                        "permisson_phone_state", "").equals("")) {
                    PreferenceUtils.put(this,
                            "permisson_phone_state", "1");
                }
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{"android.permission.READ_PHONE_STATE"},
                        140);
            } else {
                new AlertDialog.Builder(this)
                        .setMessage("需要您开启手机信息权限!")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("去开启",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri =
                                                Uri.fromParts("package",
                                                        getPackageName(), null);
                                        intent.setData(uri);
                                        startActivityForResult(intent,
                                                1400);
                                    }
                                }).create().show();
            }
        }
    }

    /**
     * Maps the system close-dialogs broadcast to page events by its reason extra. homekey calls
     * onHome() and recentapps calls onTask(), while other or missing reasons are ignored.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        final String reasonExtraKey = "reason";
        final String recentAppsValue = "recentapps";
        final String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(reasonExtraKey);
                if (reason != null) {
                    if (reason.equals(homeKeyValue)) {
                        getWebFragment().postJS("javascript:onHome();");
                    } else if (reason.equals(recentAppsValue)) {
                        getWebFragment().postJS("javascript:onTask();");
                    }
                }
            }
        }
    }

}
