/*
 * Resolves the live API, shop API and H5 base hosts from SharedPreferences, falling back to
 * defaults chosen by MallContext.isDebug. The three host vals are read once, when the object
 * initializes. The setters and resetHost therefore only persist values that are seen after the
 * process restarts.
 */
package com.ixvolio.mallsdk.common.net

import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.common.utils.SharedPreferencesUtils

object HostUtils {
    private const val KEY_API_LIVE_HOST = "key_api_live_host"
    private const val KEY_API_SHOP_HOST = "key_api_shop_host"
    private const val KEY_H5_HOST = "key_h5_host"

    /**
     * This can use the defaults declared further down because those are getters without backing
     * fields, computed at call time.
     */
    val API_LIVE_HOST = SharedPreferencesUtils.getString(KEY_API_LIVE_HOST, defaultApiLiveHost)
    val API_SHOP_HOST = SharedPreferencesUtils.getString(KEY_API_SHOP_HOST, defaultApiShopHost)
    val H5_HOST = SharedPreferencesUtils.getString(KEY_H5_HOST, defaultH5Host)

    fun setApiLiveHost(host: String) {
        SharedPreferencesUtils.saveValue(KEY_API_LIVE_HOST, host)
    }

    fun setApiShopHost(host: String) {
        SharedPreferencesUtils.saveValue(KEY_API_SHOP_HOST, host)
    }

    fun setH5Host(host: String) {
        SharedPreferencesUtils.saveValue(KEY_H5_HOST, host)
    }

    /**
     * Writes the defaults instead of removing the keys, so the saved hosts stay tied to the
     * isDebug value at the moment of the call.
     */
    fun resetHost() {
        SharedPreferencesUtils.saveValue(KEY_API_LIVE_HOST, defaultApiLiveHost)
        SharedPreferencesUtils.saveValue(KEY_API_SHOP_HOST, defaultApiShopHost)
        SharedPreferencesUtils.saveValue(KEY_H5_HOST, defaultH5Host)
    }

    val defaultApiLiveHost: String
        get() = if (MallContext.isDebug) {
            "http://test1-live.mall.example" // 开发、测试环境
        } else {
            "https://live.mall.example" // 正式环境
        }

    val defaultApiShopHost: String
        get() = if (MallContext.isDebug) {
            "http://test1-shop-api.mall.example" // 开发、测试环境
        } else {
            "https://shop-api.mall.example" // 正式环境
        }

    val defaultH5Host: String
        get() = if (MallContext.isDebug) {
            "https://test1-m.mall.example" // 开发、测试环境
        } else {
            "https://m.mall.example" // 正式环境
        }
}
