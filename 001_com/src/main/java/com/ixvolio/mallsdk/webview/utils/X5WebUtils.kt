/*
 * init starts X5 loading on the application context and only logs its two completion callbacks.
 * initCache makes the folder that X5WebView reads in its constructor, so it must run before any
 * web view is built for the cache paths to apply.
 */
package com.ixvolio.mallsdk.webview.utils

import android.content.Context
import com.tencent.smtt.sdk.QbSdk
import java.io.File

/** Starts the X5 environment; without an X5 core the web views run on the system WebView. */
object X5WebUtils {

    /** The web views' cache folder, set by initCache. */
    var cacheDir: File? = null
        private set

    @JvmStatic
    fun init(context: Context) {
        QbSdk.initX5Environment(context.applicationContext, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {
                X5LogUtils.i("X5 core init finished")
            }

            override fun onViewInitFinished(isX5: Boolean) {
                X5LogUtils.i("X5 view init finished, X5 core: $isX5")
            }
        })
    }

    @JvmStatic
    fun initCache(context: Context, dirName: String) {
        // mkdirs leaves an existing folder as it is and does not fail.
        cacheDir = File(context.cacheDir, dirName).apply { mkdirs() }
    }
}
