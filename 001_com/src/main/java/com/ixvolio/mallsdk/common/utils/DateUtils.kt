package com.ixvolio.mallsdk.common.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats times given as seconds since the epoch, written as a decimal string.
 */
object DateUtils {

    /**
     * The day of the time, e.g. "2023-11-14"; callers key per-day flags with it.
     */
    fun formatDate(seconds: String): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(seconds.toLong() * 1000))

    /**
     * Day and time for display, e.g. "11月14日 22:13".
     */
    fun formatDateTime(seconds: String): String =
        SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault()).format(Date(seconds.toLong() * 1000))
}
