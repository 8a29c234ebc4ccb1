/*
 * Catches the page's bridge URLs and routes them to X5WebView.dispatchMessage instead of loading
 * them. After every finished page it runs the bridge script from the assets, so the page gets its
 * bridge object. Both shouldOverrideUrlLoading overloads run the same prefix check: one for the
 * string form and one for the request form. The script text is cached in a companion field that
 * all instances share, so a successful read happens once per process.
 */
package com.ixvolio.mallsdk.webview.client

import android.content.Context
import com.ixvolio.mallsdk.webview.bridge.BridgeUtil
import com.ixvolio.mallsdk.webview.inter.InterWebListener
import com.ixvolio.mallsdk.webview.utils.X5LogUtils
import com.ixvolio.mallsdk.webview.view.X5WebView
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * The bridge's client: hands the page's bridge messages to [webView], injects the bridge's JavaScript when a page
 * has loaded, and reports load errors (1001) and the end of loading to the listener.
 */
open class JsX5WebViewClient(private val webView: X5WebView?, private val context: Context?) : WebViewClient() {

    private var webListener: InterWebListener? = null

    fun setWebListener(listener: InterWebListener?) {
        webListener = listener
    }

    /**
     * Returning true stops the view from navigating to the mallbridge URL. Any other URL takes the
     * default path.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url != null && url.startsWith(BridgeUtil.MESSAGE_URL)) {
            webView?.dispatchMessage(url)
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    /**
     * This is the request form of the same check. Whichever overload the engine calls, a bridge
     * URL is consumed here and never navigated to.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString()
        if (url != null && url.startsWith(BridgeUtil.MESSAGE_URL)) {
            webView?.dispatchMessage(url)
            return true
        }
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // The script is run on every finished page, because a new page starts without the previous
        // page's JavaScript. Nothing is run when no assets can be reached.
        bridgeJs()?.let { webView?.loadUrl("javascript:$it") }
        webListener?.hindProgressBar()
    }

    /** Called by the super class for main-frame errors of both forms. */
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        X5LogUtils.i("page error $errorCode $description: $failingUrl")
        // The listener gets the page-failed type even though the page itself has not changed.
        webListener?.showErrorView(1001)
    }

    private fun bridgeJs(): String? {
        if (bridgeJs == null) {
            // The constructor's context is used first, with the web view's own context as the
            // fallback. With neither, null is returned and the next finished page tries again.
            val assets = (context ?: webView?.context)?.assets ?: return null
            bridgeJs = assets.open(BridgeUtil.JS_ASSET).bufferedReader().use { it.readText() }
        }
        return bridgeJs
    }

    /**
     * Lives on the class, so a second client or web view reuses the text the first one read.
     */
    private companion object {
        /** The asset's text, read once. */
        var bridgeJs: String? = null
    }
}
