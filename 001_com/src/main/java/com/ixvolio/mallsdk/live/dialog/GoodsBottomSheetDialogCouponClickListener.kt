/*
 * Handles a coupon-card tap: for a logged-in user, it logs the tap and posts an event to open the
 * half-size coupon view.
 */
package com.ixvolio.mallsdk.live.dialog

import android.view.View
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.common.event.OpenHalfSizeCouponEvent
import org.greenrobot.eventbus.EventBus

class GoodsBottomSheetDialogCouponClickListener(private val observer: GoodsBottomSheetDialogCouponObserver) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (MallContext.isLogin()) {
            observer.dialog.viewModel?.sendAnalyWeb("live_clickShopbagCoupon")
            EventBus.getDefault().post(OpenHalfSizeCouponEvent())
        }
    }
}
