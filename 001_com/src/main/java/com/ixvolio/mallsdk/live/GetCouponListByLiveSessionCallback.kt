/*
 * Handles the coupon-list response by putting its coupons into the view model's couponList on the
 * main thread.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.utils.postMainExecute
import com.ixvolio.mallsdk.live.model.CouponsResponse

class GetCouponListByLiveSessionCallback(private val viewModel: LivePlayViewModel) : ApiCallback<CouponsResponse>{
    override fun onResponse(response: CouponsResponse) {
        postMainExecute {
            // toMutableList hands the view model a new list.
            viewModel.couponList.value = response.data.toMutableList()
        }
    }
}
