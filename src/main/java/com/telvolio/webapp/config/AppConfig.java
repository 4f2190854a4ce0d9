/*
 * Holds the app-wide settings as one lazily created singleton. Field initializers carry the
 * shipped defaults, and init() parses the layout and part XML configs, builds the runtime-only
 * collections, and supplies defaults for fields left null. The XStream annotations define the
 * serialized form: fields marked @XStreamOmitField hold runtime data and are left out, while the
 * rest, including the private title, are included. getInstance creates and initializes the default
 * instance. setInstance stores a given instance as is, without calling init. Both methods are
 * synchronized on the class, but the public fields themselves are read and written without
 * locking.
 */
package com.telvolio.webapp.config;

import android.content.Context;

import com.telvolio.webapp.uiconfig.LayoutConfig;
import com.telvolio.webapp.uiconfig.LayoutConfigParser;
import com.telvolio.webapp.uiconfig.PartConfig;
import com.telvolio.webapp.uiconfig.PartConfigParser;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用配置。字段的初始值和 init() 里的值就是随应用发布的设置，
 * res/xml/layout_config.xml 和 part_config.xml 在 init() 里解析。
 */
@XStreamAlias("AppConfig")
public class AppConfig {

    /**
     * Null until the first getInstance or setInstance call; getInstance builds it once and reuses
     * it after that.
     */
    private static AppConfig instance;

    // ---------- 启动页、引导页、广告 ----------
    public boolean adEnabled = true;
    // "0" 倒计时前显示广告, "1" 启动时间后显示
    public String adMode;
    public boolean guideEnabled = false;
    public boolean guideAfterAd = false;
    /**
     * Replaced by a new GuideConfig in init if a deserialized instance left it null.
     */
    public GuideConfig guideConfig = new GuideConfig();
    // 启动页时间 (秒)
    public String launchTime = "3";
    // 进入首页的动画 1-5, 其他值不用动画
    public int transitionAnim = 0;
    public boolean autoClearCache = false;
    // 由默认实例带到解析出的实例
    public String ad;

    // ---------- 服务器地址 (更新检查默认指向本机的 stubs/server, 其余默认为空) ----------
    public String updateApiUrl = "http://localhost:8080/update";
    public String updateUrl = "http://localhost:8080/update";
    public String appKey = "";
    public String adApiUrl = "";
    public String filterIpUrl = "";

    // ---------- 浏览器 ----------
    // "1" X5 内核, 其他 系统 WebView
    public String webEngine = "0";
    public String webViewType = "0";
    public String fullScreen = "0";
    public String immersive = "0";
    public boolean videoFullScreen = true;
    public boolean videoJsEnabled = true;
    public boolean showProgress = true;
    // "0" 进度条, "1" 加载框
    public String loadingType = "0";
    public boolean loadingTimerEnabled = true;
    public String loadingTime70 = "10";
    public String loadingTime100 = "20";
    public String loadingImage = "loading";
    public boolean refreshEnabled = true;
    public boolean pullRefreshEnabled = true;
    public boolean longClickDisabled = false;
    public boolean saveImageEnabled = true;
    public boolean copyImageUrlEnabled = true;
    public boolean copyUrlEnabled = true;
    public boolean openBrowserEnabled = true;
    // 空 弹出浏览器列表, "0" 第一个浏览器, "1" UC, "2" QQ, "3" Chrome
    public String browserType = "";
    public boolean awakeOtherBrowserEnabled = true;
    public boolean newWindowEnabled = true;
    // 功能 11 的链接
    public String customLink = "";

    // ---------- 状态栏、导航栏 ----------
    public boolean showNavBar = true;
    public boolean navVisible = true;
    public boolean showTitle = true;
    public boolean navigationBarEnabled = true;
    public boolean controlNavigateEnabled = true;
    /**
     * These are ARGB ints as Android uses them, and the leading 0xFF alpha byte makes each color
     * opaque.
     */
    public int statusBarColor = 0xFF1976D2;
    public int statusBarDarkMode = 0;
    public int navBarColor = 0xFF2196F3;
    public int navBackgroundColor = 0xFF2196F3;
    public int navBarColorValue = 0xFF2196F3;
    // 0-255
    public String navAlpha = "255";
    // 0-1
    public String navBarAlpha;
    /**
     * These fields, like the other nullable strings here, get their defaults in init rather than
     * from an initializer, so instances built without initializers still end up with values.
     */
    public String navOpacity;
    public String navBarStyle;
    public String navLayoutState;
    public String navLineColor = "#DDDDDD";
    public String titleColor;
    public String titleFontSize;
    public String navTitleColor;
    public String navTitleSize;
    public boolean navHideOnScroll = true;
    public String backIcon = "nav_back";
    public String backIconName = "nav_back";
    // 导航栏左右按钮: "-1" 隐藏, "12" 下拉菜单, 其他数字 功能码
    public String leftNavFunction = "9";
    public String leftNavIcon = "nav_left";
    public String rightNavFunction = "12";
    public String rightNavIcon = "nav_right";
    public String leftButtonFunction = "-1";
    public String leftButtonImage = "";
    public String rightButtonFunction = "-1";
    public String rightButtonImage = "";

    // ---------- 底部菜单 ----------
    public boolean showTabBar = true;
    public boolean tabBarVisible = true;
    public String tabVisible = "1";
    public boolean bottomMenuEnabled = true;
    public boolean controlBottomTabEnabled = true;
    public String tabAlpha = "255";
    public String tabBarAlpha;
    public String tabOpacity;
    public String tabBarStyle;
    public String tabDividerColor = "#DDDDDD";
    public boolean tabHideOnScroll = true;

    // ---------- 侧滑菜单、悬浮菜单 ----------
    public boolean leftMenuEnabled = true;
    public boolean controlLeftMenuEnabled = true;
    public boolean showLeftLogo = true;
    public String leftLogo = "ic_launcher";
    public String leftBgType;
    /**
     * Zero is the starting value for both resource ids; nothing in this class changes them.
     */
    public int leftBgResId = 0;
    public int drawerBackgroundRes = 0;
    // "0" 缩放, "1" 平移, "2" 无动画
    public String drawerAnimStyle;
    // "2" 可以滑动打开
    public String drawerGestureMode;
    public String slideMode = "2";
    public boolean floatMenuEnabled = true;
    // "1" 左边, "2" 右边
    public String floatButtonPosition;

    // ---------- 返回键、退出 ----------
    public boolean backKeyEnabled = true;
    // "0" 先返回网页历史
    public String backKeyMode;
    // "0" 确认框, "1" 再按一次退出
    public String exitMode = "1";
    public boolean jsKeyEventEnabled = true;

    // ---------- 版权 ----------
    public boolean copyrightEnabled = true;
    public boolean copyrightVisible = true;

    // ---------- 分享、登录、支付、推送 ----------
    public boolean shareEnabled = true;
    public boolean systemShareEnabled = true;
    public boolean loginEnabled = true;
    public boolean payEnabled = true;
    public boolean qrPayEnabled = false;
    public boolean miniProgramEnabled = true;
    public String wxApiKey = "";
    public String wxMchId = "";
    public String wxNotifyUrl = "";
    // 微信登录: 授权 code 换 access_token 的地址
    public String wxAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token";
    public boolean pushEnabled = true;
    public boolean pushTagEnabled = true;
    public String pushIconName = "";
    public String pushSetting = "";
    // "1" JPush, "2" 小米, "3" 华为 (启动时设置)
    public String pushType = "";

    // ---------- 扫码 ----------
    public boolean qrCodeEnabled = true;
    public boolean enableQrCode = true;
    public String qrCallback = "";
    // 应用发起的扫码: "0" 交给网页 qrResult(), 其他 打开或提示结果
    public String qrResultMode;
    public String qrResultType;

    // ---------- 设备和系统 ----------
    public boolean deviceIdentifierEnabled = true;
    public boolean phoneInfoEnabled = true;
    public boolean netStateEnabled = true;
    public boolean wifiSsidEnabled = true;
    public boolean clearCacheEnabled = true;
    public boolean brightnessEnabled = true;
    public boolean screenshotEnabled = true;
    public boolean screenOrientationEnabled = true;
    public boolean openAppEnabled = true;
    public boolean mapNavigationEnabled = true;
    public boolean locationEnabled = true;
    public boolean contactsEnabled = true;
    public boolean downloadEnabled = true;
    public boolean videoEnabled = true;
    public boolean audioBackstageEnabled = true;
    public boolean fingerprintEnabled = true;
    public boolean stepEnabled = true;

    // ---------- 运行时数据 ----------
    @XStreamOmitField
    public LayoutConfig uiConfig;
    @XStreamOmitField
    public PartConfig partConfig;
    // 每个功能码的默认图标
    @XStreamOmitField
    public Map<String, Integer> functionIcons;
    // 网页中可以点击查看的图片
    @XStreamOmitField
    public ArrayList<String> imageUrls;
    // 已选择的文件
    @XStreamOmitField
    public ArrayList<String> selectedFiles;
    @XStreamOmitField
    private String deviceIdCallback;
    @XStreamOmitField
    private String description;
    @XStreamOmitField
    private String charset;
    /**
     * Unlike its neighbours, this field is serialized, so a title read back from XStream is kept
     * by init instead of being replaced with the app label.
     */
    private String title;

    /**
     * Only the first call uses the context, to parse the XML configs. Later calls return the same
     * instance and ignore the argument.
     */
    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig();
            instance.init(context);
        }
        return instance;
    }

    /**
     * The instance is stored without running init, so its runtime fields stay as given. Passing
     * null makes the next getInstance build a fresh default.
     */
    public static synchronized void setInstance(AppConfig appConfig) {
        instance = appConfig;
    }

    /**
     * 解析界面配置，填充运行时数据。XStream 生成的实例不执行字段初始值，
     * 所以会被 equals 或解析的字段在这里补上默认值。
     */
    public void init(Context context) {
        uiConfig = LayoutConfigParser.parseLayoutConfig(context);
        // A null parse result is replaced by an empty LayoutConfig, so uiConfig is never null
        // after init. partConfig is stored as returned, with no such fallback.
        if (uiConfig == null) {
            uiConfig = new LayoutConfig();
        }
        partConfig = PartConfigParser.parsePartConfig(context);

        // The icon map is rebuilt on every call; function codes "0" through "14" each get one
        // framework drawable.
        functionIcons = new HashMap<String, Integer>();
        functionIcons.put("0", android.R.drawable.ic_menu_share);
        functionIcons.put("1", android.R.drawable.ic_menu_camera);
        functionIcons.put("2", android.R.drawable.ic_menu_info_details);
        functionIcons.put("3", android.R.drawable.ic_menu_delete);
        functionIcons.put("4", android.R.drawable.ic_menu_view);
        functionIcons.put("5", android.R.drawable.ic_media_ff);
        functionIcons.put("6", android.R.drawable.ic_media_rew);
        functionIcons.put("7", android.R.drawable.ic_menu_rotate);
        functionIcons.put("8", android.R.drawable.ic_menu_close_clear_cancel);
        functionIcons.put("9", android.R.drawable.ic_menu_sort_by_size);
        functionIcons.put("10", android.R.drawable.ic_menu_more);
        functionIcons.put("11", android.R.drawable.ic_menu_edit);
        functionIcons.put("12", android.R.drawable.ic_menu_manage);
        functionIcons.put("13", android.R.drawable.ic_dialog_info);
        functionIcons.put("14", android.R.drawable.ic_menu_revert);

        // The lists are recreated on every call, so calling init again discards the collected
        // image urls and selected files.
        imageUrls = new ArrayList<String>();
        selectedFiles = new ArrayList<String>();
        if (guideConfig == null) {
            guideConfig = new GuideConfig();
        }
        if (title == null) {
            // The fallback title is the application label from the package manager, as a String.
            title = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        }

        // Only null is replaced, and an empty string is kept. For example, adMode null becomes
        // "0", while adMode "" stays "".
        adMode = orDefault(adMode, "0");
        drawerGestureMode = orDefault(drawerGestureMode, "2");
        drawerAnimStyle = orDefault(drawerAnimStyle, "0");
        floatButtonPosition = orDefault(floatButtonPosition, "2");
        navLayoutState = orDefault(navLayoutState, "1");
        backKeyMode = orDefault(backKeyMode, "0");
        qrResultMode = orDefault(qrResultMode, "1");
        qrResultType = orDefault(qrResultType, "1");
        leftBgType = orDefault(leftBgType, "0");
        navBarStyle = orDefault(navBarStyle, "0");
        tabBarStyle = orDefault(tabBarStyle, "0");
        titleFontSize = orDefault(titleFontSize, "18");
        navTitleSize = orDefault(navTitleSize, "18");
        titleColor = orDefault(titleColor, "#FFFFFF");
        navTitleColor = orDefault(navTitleColor, "#FFFFFF");
        navOpacity = orDefault(navOpacity, "1");
        tabOpacity = orDefault(tabOpacity, "1");
        navBarAlpha = orDefault(navBarAlpha, "1");
        tabBarAlpha = orDefault(tabBarAlpha, "1");
    }

    private static String orDefault(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    public String getDeviceIdCallback() {
        return deviceIdCallback;
    }

    public void setDeviceIdCallback(String deviceIdCallback) {
        this.deviceIdCallback = deviceIdCallback;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    /**
     * 引导页图片 (drawable 名字)
     */
    public static class GuideConfig {
        /**
         * Holds drawable names, not resource ids. getItem returns this list itself, so changes
         * made by callers show up here.
         */
        private List<String> item = new ArrayList<String>();

        public List<String> getItem() {
            return item;
        }
    }
}
