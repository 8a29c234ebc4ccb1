/*
 * Wraps a non-null RedLotteryResult as the data of a BaseApiResponse.
 */
package com.ixvolio.mallsdk.live.model

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse

data class RedLotteryResultResponse(
    val data: RedLotteryResult
) : BaseApiResponse()
