package com.ixvolio.mallsdk.immersionbar;

/**
 * 控制状态栏和导航栏的显示和隐藏
 */
public enum BarHide {

    /**
     * 隐藏状态栏
     */
    FLAG_HIDE_STATUS_BAR,

    /**
     * 隐藏导航栏
     */
    FLAG_HIDE_NAVIGATION_BAR,

    /**
     * 隐藏状态栏和导航栏
     */
    FLAG_HIDE_BAR,

    /**
     * 显示状态栏和导航栏
     */
    FLAG_SHOW_BAR


}
