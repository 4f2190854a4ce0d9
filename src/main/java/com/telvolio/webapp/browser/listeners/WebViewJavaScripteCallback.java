/*
 * Handlers for calls the page makes through Bridge, registered by LocalBrowser.setBridge:
 * orientation, navigation and tab bar, menus, status bar, titles, alpha, refresh, fingerprint,
 * step count and history back. LocalBrowser also checks whether the same object handles upload
 * choice and cancel, which enables the file chooser.
 */
package com.telvolio.webapp.browser.listeners;

/**
 * Bridge 收到网页调用后交给页面宿主处理
 */
public interface WebViewJavaScripteCallback {
    void onCreenOrientation(String mode);

    void onAwakeOtherBrowser(String url);

    void controlNavigatorLayout(String value, String mode);

    void controlBottomTabLayout(boolean isGone, String value, String mode);

    void controlLeftMenuLayout(String value);

    void onImageClick(String imgUrl);

    void controlNavLeftMenu(String title, String icon, String func);

    void controlNavRightMenu(String title, String icon, String func);

    void onFingerprint(String callbackMethod);

    void onSetStateBarColor(String color, String mode);

    void onTabBarColor(String color, String mode);

    void onHideState(String state);

    void onJsRefreshEnable(String value, String mode);

    void onJsTitleName(String name, String color);

    void onJsNavBarAlpha(String alpha, String mode);

    void onJsTabbarAlpha(String alpha, String mode);

    void onSetDrawerLayout(String mode);

    void onStepNum(String methodName);

    void onHistoryBack();
}
