/*
 * Wraps one non-null ReceiveLiveCoupon as the data of a BaseApiResponse.
 */
package com.ixvolio.mallsdk.live.model

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse

data class ReceiveLiveCouponResponse(
    var data: ReceiveLiveCoupon
): BaseApiResponse()
