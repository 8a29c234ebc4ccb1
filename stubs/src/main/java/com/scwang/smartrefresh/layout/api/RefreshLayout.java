/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves. Only the members the
 * SDK calls through this interface; SmartRefreshLayout implements it.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** Ends a refresh: the header finishes, then closes, and the state goes back to None. */
    RefreshLayout finishRefresh();

    /** Ends a load-more: the footer finishes, then closes, and the state goes back to None. */
    RefreshLayout finishLoadMore();
}
