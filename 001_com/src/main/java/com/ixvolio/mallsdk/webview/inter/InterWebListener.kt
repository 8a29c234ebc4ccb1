/*
 * Set on JsX5WebViewClient, which calls showErrorView on load errors and hindProgressBar when a
 * page finishes.
 */
package com.ixvolio.mallsdk.webview.inter

/** Page state reported by JsX5WebViewClient and X5WebChromeClient. */
interface InterWebListener {

    /** [type] 1001: the page failed to load. */
    fun showErrorView(type: Int)

    fun showTitle(title: String?)

    fun hindProgressBar()

    fun startProgress(newProgress: Int)
}
