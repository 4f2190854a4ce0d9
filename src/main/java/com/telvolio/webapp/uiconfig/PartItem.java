/*
 * Holds one set of screen settings chosen by an address pattern: bar colours and visibility,
 * title, refresh switch, and the images and actions of the two header buttons. Values are kept as
 * the raw strings given to the setters; only the two visibility getters transform them.
 */
package com.telvolio.webapp.uiconfig;

import android.text.TextUtils;

/**
 * 某一类网址的导航栏、底部菜单、标题、刷新设置
 */
public class PartItem {

    private String navBg;
    private String navHide;
    private String tabBg;
    private String tabHide;
    private String title;
    private String titleColor;
    private String isRefresh;
    private String leftFunction;
    private String leftImg;
    private String rightFunction;
    private String rightImg;
    private String pattern;

    public void setNavBg(String navBg) {
        this.navBg = navBg;
    }

    public String getNavBarColor() {
        return navBg;
    }

    public void setNavHide(String navHide) {
        this.navHide = navHide;
    }

    // navHide "1" 隐藏；界面读的是显示状态，"0" 隐藏
    public String getNavVisible() {
        // Inverts the stored hide flag into a visible flag: "1" gives "0", any other non-empty
        // value such as "0" gives "1", and null or empty is returned as it is, meaning not set.
        return TextUtils.isEmpty(navHide) ? navHide : ("1".equals(navHide) ? "0" : "1");
    }

    public void setTabBg(String tabBg) {
        this.tabBg = tabBg;
    }

    public String getTabBarColor() {
        return tabBg;
    }

    public void setTabHide(String tabHide) {
        this.tabHide = tabHide;
    }

    public String getTabVisible() {
        // Same inversion as getNavVisible, applied to tabHide.
        return TextUtils.isEmpty(tabHide) ? tabHide : ("1".equals(tabHide) ? "0" : "1");
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setIsRefresh(String isRefresh) {
        this.isRefresh = isRefresh;
    }

    public String getRefreshEnable() {
        return isRefresh;
    }

    public void setLeftFunction(String leftFunction) {
        this.leftFunction = leftFunction;
    }

    public String getLeftFunction() {
        return leftFunction;
    }

    public void setLeftImg(String leftImg) {
        this.leftImg = leftImg;
    }

    public String getLeftImage() {
        return leftImg;
    }

    public void setRightFunction(String rightFunction) {
        this.rightFunction = rightFunction;
    }

    public String getRightFunction() {
        return rightFunction;
    }

    public void setRightImg(String rightImg) {
        this.rightImg = rightImg;
    }

    public String getRightImage() {
        return rightImg;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    /**
     * The pattern is returned exactly as set; no matching happens here.
     */
    public String getUrlPattern() {
        return pattern;
    }
}
