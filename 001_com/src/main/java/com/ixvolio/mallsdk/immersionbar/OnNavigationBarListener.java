package com.ixvolio.mallsdk.immersionbar;

/**
 * Called when the navigation bar is shown or hidden.
 */
public interface OnNavigationBarListener {
    /**
     * 导航栏显示或隐藏回调
     *
     * @param show 是否显示了导航栏
     */
    void onNavigationBarChange(boolean show);
}
