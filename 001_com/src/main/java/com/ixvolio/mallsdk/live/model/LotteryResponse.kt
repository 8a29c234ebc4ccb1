/*
 * Wraps a LotteryInfo as the data of a BaseApiResponse; data may be null, so callers must handle a
 * missing lottery.
 */
package com.ixvolio.mallsdk.live.model

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse

data class LotteryResponse(
    val data: LotteryInfo?
) : BaseApiResponse()
