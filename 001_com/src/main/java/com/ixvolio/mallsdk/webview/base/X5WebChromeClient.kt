/*
 * Connects the web view to its host: load progress and page titles go to the InterWebListener, and
 * a page's file request is answered through an Android content picker. onShowFileChooser keeps the
 * page's callback and opens the picker. The activity's result, passed to uploadMessageForAndroid5,
 * answers that callback once and clears it.
 */
package com.ixvolio.mallsdk.webview.base

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import com.ixvolio.mallsdk.webview.inter.InterWebListener
import com.ixvolio.mallsdk.webview.utils.X5LogUtils
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

/**
 * Reports progress and title to the listener and serves `<input type=file>`: the pick starts from the web view's
 * activity under [FILE_CHOOSER_RESULT_CODE_5], and that activity hands its result to [uploadMessageForAndroid5].
 */
class X5WebChromeClient(private val webView: WebView) : WebChromeClient() {

    companion object {
        /**
         * The request code the activity must match before passing its result on.
         */
        const val FILE_CHOOSER_RESULT_CODE_5 = 5120
    }

    private var webListener: InterWebListener? = null

    /**
     * The page's pending callback; at most one is held.
     */
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null

    fun setWebListener(listener: InterWebListener?) {
        webListener = listener
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        webListener?.startProgress(newProgress)
        // 100 means fully loaded, so the bar is hidden then.
        if (newProgress == 100) {
            webListener?.hindProgressBar()
        }
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        webListener?.showTitle(title)
    }

    override fun onShowFileChooser(
        view: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // With no activity there is nothing to start the picker from; false is returned and the
        // callback is not kept.
        val activity = findActivity(webView.context) ?: return false
        // A chooser still open is answered as cancelled.
        uploadMessageAboveL?.onReceiveValue(null)
        uploadMessageAboveL = filePathCallback
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_RESULT_CODE_5)
        } catch (e: ActivityNotFoundException) {
            X5LogUtils.i("no file chooser: $e")
            // No picker app: the page is answered as cancelled at once instead of waiting, and
            // true is still returned because the callback has been answered.
            uploadMessageForAndroid5(null, Activity.RESULT_CANCELED)
        }
        return true
    }

    /** Gives the picked file (null when cancelled) to the page that asked for it. */
    fun uploadMessageForAndroid5(data: Intent?, resultCode: Int) {
        // Only RESULT_OK with a URI gives a one-element array; a cancel, or OK with no data, gives
        // null.
        val uri = if (resultCode == Activity.RESULT_OK) data?.data else null
        uploadMessageAboveL?.onReceiveValue(uri?.let { arrayOf(it) })
        // Cleared so a repeated result reaches no callback twice.
        uploadMessageAboveL = null
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity, or returns null at a context
     * that is not a wrapper.
     */
    private fun findActivity(context: Context?): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }
}
