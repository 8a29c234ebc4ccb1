/*
 * Adds winner messages to the room and publishes the updated red packet result.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.live.model.HongbaoResultMessage
import com.ixvolio.mallsdk.live.model.RedLotteryResultResponse

internal class RedLotteryResultResponseAction(
        private val callback: RedLotteryResultCallback,
        private val response: RedLotteryResultResponse
) : () -> Unit {
    override fun invoke() {
        val responseResult = response.data
        // Coupons are named by redName and other prizes by giftInfo's giftName; a null on either
        // path gives an empty string.
        val giftName = if (callback.result.isCoupon) {
            callback.result.redName ?: ""
        } else {
            callback.result.giftInfo?.giftName ?: ""
        }
        // An empty name returns early, so no messages are added and hongbaoResult is not updated
        // even when the user joined.
        if (giftName.isEmpty()) return
        // Adds one HongbaoResultMessage for each lucky nick; a null list adds none.
        callback.result.luckyNicks?.forEach {
            val message = HongbaoResultMessage().apply {
                content = it
                this.giftName = giftName
            }
            callback.viewModel.addRoomMsg(message)
        }
        // Only for a user who joined is hadLucky written into the shared result object in place,
        // and then that object is published.
        if (responseResult.hadJoined) {
            callback.result.hadLucky = responseResult.hadLucky
            callback.viewModel.hongbaoResult.value = callback.result
        }
    }
}
