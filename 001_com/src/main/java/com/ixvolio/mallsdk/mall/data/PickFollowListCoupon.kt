/*
 * Holds a single coupon id, which is nullable and has no default.
 */
package com.ixvolio.mallsdk.mall.data

data class PickFollowListCoupon(
    val couponId: String?
)
