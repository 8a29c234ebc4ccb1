/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves. The callbacks
 * SmartRefreshLayout makes on its header and footer, with the 1.1 signatures the SDK's headers and footer override.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshInternal {

    /** The view the layout adds above (header) or below (footer) its content. */
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** Once measured: its height, and the farthest the content can be pulled. */
    void onInitialized(RefreshKernel kernel, int height, int maxDragHeight);

    /**
     * This stub's layout never calls isSupportHorizontalDrag or onHorizontalDrag.
     * SmartRefreshLayout asks the first while dragging and passes sideways moves to the second.
     */
    boolean isSupportHorizontalDrag();

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    /** Each time the content moves; percent is offset / height. */
    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    /** The finger let go past its height: a refresh or a load starts. */
    void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** The refresh or load has started (a header's also after autoRefresh()). */
    void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** finishRefresh() or finishLoadMore() was called; returns how long (ms) it stays open before it closes. */
    int onFinish(RefreshLayout refreshLayout, boolean success);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
