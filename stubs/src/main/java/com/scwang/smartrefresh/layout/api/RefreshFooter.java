/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves. The footer's
 * callbacks are RefreshInternal's, and the no-more-data flag.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {

    /** Returns whether the footer took the flag. */
    boolean setNoMoreData(boolean noMoreData);
}
