/*
 * Implemented by the handlers that X5WebView keeps under a handler name.
 */
package com.ixvolio.mallsdk.webview.inter

/** Native handler of a bridge call from the page; [function] answers the page's callback, if it gave one. */
interface BridgeHandler {
    fun handler(data: String?, function: CallBackFunction)
}
