// Stand-in for com.scwang.smartrefresh.layout.api.RefreshLayout (SmartRefreshLayout 1.x); not the library's code.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /**
     * 结束刷新, 收起头部
     */
    RefreshLayout finishRefresh(boolean success);
}
