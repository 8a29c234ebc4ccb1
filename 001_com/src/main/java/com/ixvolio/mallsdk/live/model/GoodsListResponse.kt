/*
 * Wraps the goods list returned by the API in the shared response base.
 */
package com.ixvolio.mallsdk.live.model

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse

data class GoodsListResponse(val data: MutableList<GoodsInfo>) : BaseApiResponse()
