/*
 * Carries the replay goods list as the data of an API response based on BaseApiResponse.
 */
package com.ixvolio.mallsdk.live.model

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse

data class ReplayGoodsResponse(var data: List<ReplayGoods>) : BaseApiResponse()
