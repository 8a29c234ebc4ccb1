/*
 * A callback that passes the coupon's id, or an empty string when the id is null, to the view
 * model.
 */
package com.ixvolio.mallsdk.live.manage

import com.ixvolio.mallsdk.live.model.FollowCoupon

class SetReceiveLiveCouponAction(private val coupon: FollowCoupon, private val manager: LiveRoomInteractManager) : () -> Unit {
    override fun invoke() {
        manager.viewModel.setReceiveLiveCouponId(coupon.couponId ?: "")
    }
}
