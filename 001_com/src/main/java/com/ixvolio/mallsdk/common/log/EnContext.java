/*
 * Holds the Application taken from MallContext once, when this class loads, and returns that same
 * instance.
 */
package com.ixvolio.mallsdk.common.log;

import android.app.Application;

import com.ixvolio.mallsdk.common.MallContext;

/**
 * 获取全局{@link Application}
 */
public class EnContext {
    private final static Application INSTANCE = MallContext.INSTANCE.getContext();

    public static Application get() {
        return INSTANCE;
    }
}
