/*
 * Host-screen callbacks: a menu click, overloaded per item type, and page requests for status-bar
 * colours, hiding state and a coloured title.
 */
package com.telvolio.webapp.views;

import com.telvolio.webapp.modes.FloatMenuItem;
import com.telvolio.webapp.uiconfig.LayoutItem;

/**
 * 宿主Activity的菜单点击及网页状态回调(MainActivity实现)
 */
public interface JsStateListener {

    // 左侧菜单、顶部下拉菜单
    void menuItemClick(LayoutItem item);

    // 悬浮菜单
    void menuItemClick(FloatMenuItem item);

    void onSetStateBarColor(String color, String backGroundColor);

    void onHideState(String state);

    void onJsTitleName(String name, String color);
}
