/*
 * Runs a permission request for an activity and keeps the waiting callback until the answer comes
 * back. chekPermissions stores the callback and asks, and the hosting activity must forward its
 * onRequestPermissionsResult here, which calls the callback once and clears it.
 */
package com.ixvolio.mallsdk.common.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for runtime permissions and reports the answer to the one caller waiting for it.
 */
class PermissionsUtils private constructor() {

    interface IPermissionsResult {
        fun passPermissons()
        fun forbitPermissons()
    }

    private var result: IPermissionsResult? = null

    /** Passes at once when all are granted; otherwise asks, and BaseActivity hands the answer back. */
    fun chekPermissions(activity: Activity, permissions: Array<String>, permissionsResult: IPermissionsResult) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            permissionsResult.passPermissons()
            return
        }
        // Only one callback waits, so a second ask before the answer replaces the first.
        result = permissionsResult
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        // No waiting callback means the answer was already handled or was never asked for here.
        val waiting = result ?: return
        // Cleared before the call, so the callback may start a new request.
        result = null
        // An empty result, as when the request is interrupted, counts as refused.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            waiting.passPermissons()
        } else {
            waiting.forbitPermissons()
        }
    }

    companion object {
        private const val REQUEST_CODE = 100
        private val instance = PermissionsUtils()

        @JvmStatic
        fun getInstance(): PermissionsUtils = instance
    }
}
