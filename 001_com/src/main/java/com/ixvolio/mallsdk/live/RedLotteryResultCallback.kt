/*
 * Holds the view model and the HongbaoResult being checked. When a response passes success200(),
 * it posts a RedLotteryResultResponseAction through postMainExecute, and that action reads both
 * fields back from this callback.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.utils.postMainExecute
import com.ixvolio.mallsdk.live.model.HongbaoResult
import com.ixvolio.mallsdk.live.model.RedLotteryResultResponse

internal class RedLotteryResultCallback(
        val viewModel: LivePlayViewModel,
        val result: HongbaoResult
) : ApiCallback<RedLotteryResultResponse> {
    override fun onResponse(response: RedLotteryResultResponse) {
        if (response.success200()) {
            postMainExecute(RedLotteryResultResponseAction(this, response))
        }
    }
}
