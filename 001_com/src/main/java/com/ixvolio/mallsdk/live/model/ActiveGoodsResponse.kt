/*
 * Response model carrying a single non-null GoodsInfo as its data.
 */
package com.ixvolio.mallsdk.live.model

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse

internal data class ActiveGoodsResponse(val data: GoodsInfo) : BaseApiResponse()
