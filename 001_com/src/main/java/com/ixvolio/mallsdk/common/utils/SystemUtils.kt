package com.ixvolio.mallsdk.common.utils

import android.content.Context
import android.content.pm.PackageManager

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
}
