/*
 * Plain data holder with no logic beyond the generated data-class methods.
 */
package com.ixvolio.mallsdk.live.model

data class ReceiveLiveCoupon(
    var couponEndTime: String?,
    var couponId: Long,
    var flag: Boolean,
    var linkUrl: String?,
    var msg: String?,
    var status: Int,
    var used: Boolean
)
