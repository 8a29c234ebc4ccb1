/*
 * API response carrying a list of CouponEntity objects as data.
 */
package com.ixvolio.mallsdk.live.model

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse

data class CouponsResponse(val data: List<CouponEntity>) : BaseApiResponse()
