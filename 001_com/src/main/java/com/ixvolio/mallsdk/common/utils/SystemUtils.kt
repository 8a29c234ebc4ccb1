/*
 * Reads the app's meta-data and the device model, pulls values from URL queries and encodes files
 * as Base64.
 */
package com.ixvolio.mallsdk.common.utils

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Base64
import java.io.File

object SystemUtils {

    /** The SDK's version, from the MALL_SDK_VERSION meta-data that its manifest carries. */
    fun getMetaDataSDKVersion(context: Context?): String? {
        context ?: return null
        return try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.get("MALL_SDK_VERSION")?.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /** The device's model name, e.g. "Pixel 5". */
    fun getSystemModel(): String? = Build.MODEL

    /**
     * The (decoded) value of the query parameter name in url, null when absent. Also finds it in a
     * query inside the #-route of an H5 page ("https://h/#/pages/x?name=1").
     */
    fun getValueByName(url: String, name: String): String? {
        val query = url.substringAfter('?', "")
        for (pair in query.split('&', '#', '?')) {
            // A pair without = is compared whole and its value is empty; the first match wins.
            if (pair.substringBefore('=') == name) {
                return Uri.decode(pair.substringAfter('=', ""))
            }
        }
        return null
    }

    /** The file's bytes as Base64, without line breaks. */
    fun getBase64StringFromFile(path: String): String {
        // The whole file is read into memory, and a missing or unreadable file throws.
        return Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
    }
}
