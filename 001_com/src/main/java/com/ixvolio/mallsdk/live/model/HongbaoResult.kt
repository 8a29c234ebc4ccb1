/*
 * Gson-mapped hongbao result; redId reads JSON key red_id, and isCoupon is computed rather than
 * parsed.
 */
package com.ixvolio.mallsdk.live.model

import com.google.gson.annotations.SerializedName

data class HongbaoResult(@SerializedName("red_id") var redId: Long,
                         var redType: Int,
                         var category: Int,
                         var giftInfo: GiftInfo?,
                         var couponInfo: CouponInfo?,
                         var hadLucky: Boolean,
                         var luckyNicks: List<String>?,
                         var redName: String?) {

    /**
     * Category 0 gives true; any other value, such as 1, gives false.
     */
    val isCoupon: Boolean
        get() = category == 0
}
