/*
 * Callback contract through which an implementer receives a BarProperties snapshot from
 * onBarChange and handles the bars itself.
 */
package com.ixvolio.mallsdk.immersionbar;

import com.gyf.immersionbar.BarProperties;

/**
 * 回调接口，如果ImmersionBar库无法满足你的需求，那请实现此接口，重写onBarChange方法
 * onBarChange方法会返回状态栏、导航栏以及键盘的一些参数
 */
public interface OnBarListener {
    void onBarChange(BarProperties barProperties);
}
