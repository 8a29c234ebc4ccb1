/*
 * Classifies the device's active network connection as mobile, Wi-Fi or none.
 */
package com.ixvolio.mallsdk.common.utils

import android.content.Context
import android.net.ConnectivityManager

object NetUtil {

    /** Connected over a mobile network. */
    const val NETWORK_MOBILE = 0
    /** Connected over Wi-Fi. */
    const val NETWORK_WIFI = 1
    /** Not connected, or over another kind of network. */
    const val NETWORK_NONE = -1

    /**
     * The kind of the active connection: 0 mobile, 1 Wi-Fi, -1 none (MallFragment passes 0 on to
     * the H5 page as 2 and 1 as 1).
     */
    @Suppress("DEPRECATION")
    fun getNetWorkState(context: Context): Int {
        // A missing ConnectivityManager, no active network or one not yet connected all give
        // NETWORK_NONE.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = manager?.activeNetworkInfo
        if (info == null || !info.isConnected) return NETWORK_NONE
        // Other connected types, e.g. Ethernet, also give NETWORK_NONE.
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> NETWORK_WIFI
            ConnectivityManager.TYPE_MOBILE -> NETWORK_MOBILE
            else -> NETWORK_NONE
        }
    }
}
