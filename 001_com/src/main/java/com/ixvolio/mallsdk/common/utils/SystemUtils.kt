package com.ixvolio.mallsdk.common.utils

import android.content.Context
import android.content.pm.PackageManager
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

    /** The file's bytes as Base64, without line breaks. */
    fun getBase64StringFromFile(path: String): String {
        return Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
    }
}
