package com.ixvolio.mallsdk.live.model

/**
 * One coupon of a live session; couponInfo is the text shown for it.
 */
data class CouponEntity(
    var couponInfo: String? // 优惠券以及规则展示信息
)
