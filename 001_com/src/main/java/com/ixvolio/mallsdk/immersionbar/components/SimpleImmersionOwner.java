/*
 * Contract for a screen that reports whether bar immersion is enabled and performs its own bar
 * setup.
 */
package com.ixvolio.mallsdk.immersionbar.components;

public interface SimpleImmersionOwner {
    /**
     * 是否可以初始化ImmersionBar
     * @return 是否启用ImmersionBar
     */
    boolean immersionBarEnabled();

    /**
     * 状态栏初始化
     */
    public void initImmersionBar();
}
