/*
 * Receives a LotteryResponse and, only when success200() holds, hands an
 * OnTimeRedPacketByRoomResponseAction to postMainExecute, which writes the data into the view
 * model. Other responses change nothing.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.utils.postMainExecute
import com.ixvolio.mallsdk.live.model.LotteryResponse

internal class OnTimeRedPacketByRoomCallback(
        val viewModel: LivePlayViewModel
) : ApiCallback<LotteryResponse> {
    override fun onResponse(response: LotteryResponse) {
        if (response.success200()) {
            postMainExecute(OnTimeRedPacketByRoomResponseAction(this, response))
        }
    }
}
