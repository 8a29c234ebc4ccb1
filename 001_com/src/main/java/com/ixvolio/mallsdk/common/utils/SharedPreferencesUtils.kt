/*
 * Reads and writes simple values in the SDK's preference file.
 */
package com.ixvolio.mallsdk.common.utils

import android.content.Context
import android.content.SharedPreferences
import com.ixvolio.mallsdk.common.MallConstants
import com.ixvolio.mallsdk.common.MallContext

/**
 * The SDK's own preferences, in the file MallContext uses; needs MallContext.init first.
 */
object SharedPreferencesUtils {

    /**
     * Looked up on every access; before MallContext has a context, the !! throws
     * NullPointerException.
     */
    private val preferences: SharedPreferences
        get() = MallContext.getContext()!!.getSharedPreferences(MallConstants.PREFERENCE_IDOLYC, Context.MODE_PRIVATE)

    fun getString(key: String, default: String): String = preferences.getString(key, default) ?: default

    fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    /** Stores a String, Boolean, Int, Long or Float; commit writes it before the next read. */
    fun saveValue(key: String, value: Any) {
        val editor = preferences.edit()
        // Any other type is stored as its toString, e.g. a Double 1.5 as "1.5", and must be read
        // back with getString.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // commit blocks until the value is written.
        editor.commit()
    }
}
