/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves. Only the states the
 * SDK reads, plus the two the stand-in's footer passes through.
 */
package com.scwang.smartrefresh.layout.constant;

/**
 * Holds only six states. The library also has release, finish and canceled states such as
 * ReleaseToLoad and RefreshFinish, which this stub's layout never enters.
 */
public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    /** Footer dragged up, not yet released. */
    PullUpToLoad,
    /** Footer released past its height: shown until finishLoadMore(). */
    Loading
}
