/*
 * A single switch gates every message under one fixed tag. It starts off, and setIsLog flips it
 * for the whole process.
 */
package com.ixvolio.mallsdk.webview.utils

import android.util.Log

/** Logs of the web view package, written only while logging is on (MallContext.init turns it on in debug). */
object X5LogUtils {

    private const val TAG = "X5WebView"

    private var isLog = false

    @JvmStatic
    fun setIsLog(isLog: Boolean) {
        this.isLog = isLog
    }

    @JvmStatic
    fun i(message: String) {
        if (isLog) {
            Log.i(TAG, message)
        }
    }
}
