/*
 * Gson-mapped record; the three SerializedName fields read snake_case JSON keys, the rest use
 * their own property names, and couponInfo and giftInfo may be null.
 */
package com.ixvolio.mallsdk.live.model

import com.google.gson.annotations.SerializedName

data class HongbaoInfo(
        var category: Int,
        var condition: Int,
        var desc: String?,
        @SerializedName("gift_id")
        var giftId: Long,
        var id: Long,
        @SerializedName("live_id")
        var liveId: String?,
        var name: String?,
        var phone: Long,
        @SerializedName("room_id")
        var roomId: String?,
        var status: Int,
        var uid: Long,
        var couponInfo: CouponInfo?,
        var giftInfo: GiftInfo?
)
