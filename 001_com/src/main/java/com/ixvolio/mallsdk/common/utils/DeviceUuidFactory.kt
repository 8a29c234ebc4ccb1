/*
 * Reads this install's id from the SDK preferences, or makes and saves one the first time.
 */
package com.ixvolio.mallsdk.common.utils

import android.content.Context
import com.ixvolio.mallsdk.common.MallConstants
import java.util.UUID

/**
 * A random id made on first use and kept in the SDK's preferences, so it stays the same for
 * this install.
 */
class DeviceUuidFactory(context: Context) {

    val deviceUuid: UUID

    init {
        val preferences = context.getSharedPreferences(MallConstants.PREFERENCE_IDOLYC, Context.MODE_PRIVATE)
        val saved = preferences.getString(PREFS_DEVICE_ID, null)
        if (saved != null) {
            // A saved value that is not a UUID makes fromString throw.
            deviceUuid = UUID.fromString(saved)
        } else {
            deviceUuid = UUID.randomUUID()
            // commit writes before the constructor returns, so a second instance reads the same
            // id.
            preferences.edit().putString(PREFS_DEVICE_ID, deviceUuid.toString()).commit()
        }
    }

    companion object {
        private const val PREFS_DEVICE_ID = "device_id"
    }
}
