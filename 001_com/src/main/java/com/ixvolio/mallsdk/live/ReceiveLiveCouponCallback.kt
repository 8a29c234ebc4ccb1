/*
 * Runs the caller's callback on the main thread only after a coupon-receive request succeeds; any
 * other response does nothing.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.utils.postMainExecute
import com.ixvolio.mallsdk.live.model.ReceiveLiveCouponResponse

class ReceiveLiveCouponCallback(private val callback: () -> Unit) : ApiCallback<ReceiveLiveCouponResponse> {
    override fun onResponse(response: ReceiveLiveCouponResponse) {
        if (response.success200()){
            // Posting means the callback runs later, not inside onResponse.
            postMainExecute {
                callback.invoke()
            }
        }
    }
}
