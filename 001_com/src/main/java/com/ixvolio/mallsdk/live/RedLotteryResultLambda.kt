/*
 * Applies a red-envelope lottery result: if the user joined, it copies hadLucky into the
 * callback's result object and publishes that object to hongbaoResult.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.live.model.RedLotteryResultResponse

internal class RedLotteryResultLambda(
    private val outer: RedLotteryResultCallback,
    private val response: RedLotteryResultResponse
) : () -> Unit {
    override fun invoke() {
        response.data.also {
            if (it.hadJoined) {
                outer.result.hadLucky = it.hadLucky
                outer.viewModel.hongbaoResult.value = outer.result
            }
        }
    }
}
