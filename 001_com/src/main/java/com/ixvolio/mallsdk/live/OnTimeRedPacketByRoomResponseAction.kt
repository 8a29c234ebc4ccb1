/*
 * Run through postMainExecute, it copies the response data into the view model's lotteryInfo
 * value.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.live.model.LotteryResponse

internal class OnTimeRedPacketByRoomResponseAction(
        private val callback: OnTimeRedPacketByRoomCallback,
        private val response: LotteryResponse
) : () -> Unit {
    override fun invoke() {
        callback.viewModel.lotteryInfo.value = response.data
    }
}
