/*
 * When a SwiftMsgResponse passes success200(), it posts a SwiftMsgListResponseAction through
 * postMainExecute to store the list. Other responses change nothing.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.utils.postMainExecute
import com.ixvolio.mallsdk.live.model.SwiftMsgResponse

internal class SwiftMsgListCallback(
        val viewModel: LivePlayViewModel
) : ApiCallback<SwiftMsgResponse> {
    override fun onResponse(response: SwiftMsgResponse) {
        if (response.success200()) {
            postMainExecute(SwiftMsgListResponseAction(this, response))
        }
    }
}
