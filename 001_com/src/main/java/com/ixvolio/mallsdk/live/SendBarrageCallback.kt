package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse
import com.ixvolio.mallsdk.common.utils.postMainExecute

/**
 * Posts to the main thread, where SendBarrageResponseAction echoes the sent text once the server accepts it.
 */
class SendBarrageCallback(val viewModel: LivePlayViewModel, val content: String) :
    ApiCallback<BaseApiResponse> {
    override fun onResponse(response: BaseApiResponse) {
        postMainExecute(SendBarrageResponseAction(this, response))
    }
}
