package com.ixvolio.mallsdk.webview.bridge

/** The bridge's fixed names, shared by X5WebView, JsX5WebViewClient and the asset mall_bridge.js. */
object BridgeUtil {

    /** Page -> native: this prefix + encodeURIComponent(message JSON). */
    const val MESSAGE_URL = "mallbridge://message/"

    /** Native -> page: this prefix + message JSON + ");". */
    const val JS_HANDLE_MESSAGE = "javascript:WebViewJavascriptBridge._handleMessageFromNative("

    /** The bridge's JavaScript, in the assets. */
    const val JS_ASSET = "mall_bridge.js"
}
