package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse
import com.ixvolio.mallsdk.common.utils.postMainExecute

/**
 * Posts to the main thread before passing the response and the sent text to the view model.
 */
class SendBarrageCallback(private val viewModel: LivePlayViewModel, private val content: String) :
    ApiCallback<BaseApiResponse> {
    override fun onResponse(response: BaseApiResponse) {
        postMainExecute {
            viewModel.sendBarrageResponseAction(response, content)
        }
    }
}
