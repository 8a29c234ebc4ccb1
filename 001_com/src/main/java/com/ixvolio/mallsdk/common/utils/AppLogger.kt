/*
 * Logs through android.util.Log and keeps the last 200 formatted lines, each tagged with the
 * caller's class, for the debug panel. i and d both go through keep, which formats, stores and
 * trims under the instance lock.
 */
package com.ixvolio.mallsdk.common.utils

import android.util.Log
import java.util.LinkedList

/**
 * The SDK's logger: writes to logcat and keeps the latest lines for the debug log view.
 */
class AppLogger private constructor() {

    private val recentLines = LinkedList<String>()

    fun i(cls: Class<*>, format: String, vararg args: Any?) {
        Log.i(cls.simpleName, keep(cls, format, args))
    }

    fun d(cls: Class<*>, format: String, vararg args: Any?) {
        Log.d(cls.simpleName, keep(cls, format, args))
    }

    @Synchronized
    fun getRecentLines(): List<String> = ArrayList(recentLines)

    @Synchronized
    private fun keep(cls: Class<*>, format: String, args: Array<out Any?>): String {
        // Without args the text is used as it is, so a lone % in it is not parsed as a format.
        val message = if (args.isEmpty()) format else String.format(format, *args)
        recentLines.add("${cls.simpleName}: $message")
        // E.g. the 201st line drops the oldest, leaving 200.
        if (recentLines.size > MAX_LINES) {
            recentLines.removeFirst()
        }
        return message
    }

    companion object {
        private const val MAX_LINES = 200
        private val INSTANCE = AppLogger()

        @JvmStatic
        fun getInstance(): AppLogger = INSTANCE
    }
}
