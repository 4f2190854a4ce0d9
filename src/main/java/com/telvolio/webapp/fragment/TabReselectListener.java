/*
 * Callback contract that receives the tab's LayoutItem, its index and a refresh flag.
 */
package com.telvolio.webapp.fragment;

import com.telvolio.webapp.uiconfig.LayoutItem;

/**
 * 底部Tab再次点击(或切换)时通知当前页面
 */
public interface TabReselectListener {
    void onTabReselect(LayoutItem item, int index, boolean isRefresh);
}
