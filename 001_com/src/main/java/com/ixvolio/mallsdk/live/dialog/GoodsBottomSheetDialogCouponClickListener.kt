package com.ixvolio.mallsdk.live.dialog

import android.view.View
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.common.event.OpenHalfSizeCouponEvent
import org.greenrobot.eventbus.EventBus

class GoodsBottomSheetDialogCouponClickListener(private val outer: GoodsBottomSheetDialogCouponObserver) : View.OnClickListener {
    override fun onClick(it: View?) {
        if (MallContext.isLogin()) {
            outer.dialog.viewModel?.sendAnalyWeb("live_clickShopbagCoupon")
            EventBus.getDefault().post(OpenHalfSizeCouponEvent())
        }
    }
}
