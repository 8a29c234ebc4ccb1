package com.ixvolio.mallsdk.live.model

/**
 * 关注有礼: the coupon a room gives for following it. hasReceive is true once this user has it.
 */
data class FollowCoupon(
    var couponId: String?,
    var amount: Double?, // 面额（元）
    var couponInfo: String?, // 使用规则展示信息
    var hasReceive: Boolean?
)
