/*
 * Reads the status bar height and the display height the app's resources report.
 */
package com.ixvolio.mallsdk.common.utils

import android.content.Context

object ScreenUtils {

    /** The status bar's height in px, from the system's status_bar_height dimension; 0 if it has none. */
    fun getStatusHeight(context: Context): Int {
        // getIdentifier returns 0 when the platform has no such dimension, which gives a height of
        // 0.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** The display's height in px, as the app's resources see it (without the hidden system bars). */
    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }
}
