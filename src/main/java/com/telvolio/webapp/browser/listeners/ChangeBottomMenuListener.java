/*
 * Callback through which the web page's bottom menu model is passed.
 */
package com.telvolio.webapp.browser.listeners;

import com.telvolio.webapp.modes.BottomMenuItemModel;

/**
 * 网页要求改变底部菜单
 */
public interface ChangeBottomMenuListener {
    void changeBottomMenu(BottomMenuItemModel model);
}
