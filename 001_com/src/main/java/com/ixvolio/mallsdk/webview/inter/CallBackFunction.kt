/*
 * X5WebView builds one per page call; without a callbackId it does nothing.
 */
package com.ixvolio.mallsdk.webview.inter

/** Answer to a bridge call, sent back to the side that made it. */
interface CallBackFunction {
    fun onCallBack(data: String?)
}
