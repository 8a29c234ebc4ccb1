/*
 * Renders the dialog's coupon card from the coupon LiveData. It shows at most the first two
 * coupons, and it hides the card when the list is null or empty.
 */
package com.ixvolio.mallsdk.live.dialog

import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.utils.getDp
import com.ixvolio.mallsdk.common.utils.gone
import com.ixvolio.mallsdk.common.utils.visible
import com.ixvolio.mallsdk.live.adapter.GoodsAdapter
import com.ixvolio.mallsdk.live.model.CouponEntity

class GoodsBottomSheetDialogCouponObserver(val dialog: GoodsBottomSheetDialog, private val goodsAdapter: GoodsAdapter) :
    Observer<List<CouponEntity>?> {
    override fun onChanged(couponList: List<CouponEntity>?) {
        if (!couponList.isNullOrEmpty()) {
            // The old views are cleared first so that repeated updates do not stack coupons.
            dialog.requireView().findViewById<LinearLayout>(R.id.coupons_ly).removeAllViews()
            dialog.requireView().findViewById<LinearLayout>(R.id.coupons_ly)
                .addView(dialog.createCouponView(couponList[0]))
            if (couponList.size > 1) {
                val view = dialog.createCouponView(couponList[1])
                dialog.requireView().findViewById<LinearLayout>(R.id.coupons_ly).addView(view)
                // The params are copied only after addView, which gives the parentless view
                // default params; reading them before that would find none.
                val lp = LinearLayout.LayoutParams(view.layoutParams)
                // The left margin separates the second coupon from the first; any coupons after
                // the second are not shown.
                lp.setMargins(getDp(3), 0, 0, 0)
                view.layoutParams = lp
            }
            dialog.requireView().findViewById<CardView>(R.id.coupons_cv).setOnClickListener(GoodsBottomSheetDialogCouponClickListener(this))
            dialog.requireView().findViewById<CardView>(R.id.coupons_cv).visible()
        } else {
            dialog.requireView().findViewById<CardView>(R.id.coupons_cv).gone()
        }
    }
}
