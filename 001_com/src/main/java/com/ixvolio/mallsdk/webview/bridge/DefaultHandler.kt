/*
 * X5WebView falls back to this handler when a call's name has no registered handler; the empty
 * answer reaches the page only if the call carried a callbackId.
 */
package com.ixvolio.mallsdk.webview.bridge

import com.ixvolio.mallsdk.webview.inter.BridgeHandler
import com.ixvolio.mallsdk.webview.inter.CallBackFunction
import com.ixvolio.mallsdk.webview.utils.X5LogUtils

/** Takes the page's calls that name no registered handler: logs them and answers with an empty string. */
class DefaultHandler : BridgeHandler {

    override fun handler(data: String?, function: CallBackFunction) {
        X5LogUtils.i("DefaultHandler: $data")
        function.onCallBack("")
    }
}
