/*
 * Holds one coupon's deduction amount, order threshold and display text.
 */
package com.ixvolio.mallsdk.live.model

data class CouponInfo(
    var amount: Double, // 优惠券折扣金额，减免金额
    var quota: Double, // 达到使用条件的订单金额门槛
    var couponInfo: String? // 优惠券以及规则展示信息
)
