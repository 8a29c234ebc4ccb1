/*
 * Binds replay product rows in two layouts, a numbered row and a larger promotional card, from
 * ReplayGoods items. The base adapter picks the layout from each item's type, registered in init,
 * and convert fills the matching views. On the card, a tap on the buy button by a logged-in user
 * opens GoodsBottomSheetDialog with the shared ReplayViewModel. It also posts an
 * OpenHalfSizeGoodsDetailEvent carrying the item's goodsId on the default EventBus.
 */
package com.ixvolio.mallsdk.live.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.common.event.OpenHalfSizeGoodsDetailEvent
import com.ixvolio.mallsdk.common.utils.NumberUtil
import com.ixvolio.mallsdk.common.utils.gone
import com.ixvolio.mallsdk.common.utils.visible
import com.ixvolio.mallsdk.common.utils.glide.GlideUtils
import com.ixvolio.mallsdk.customview.OppoSansTextView
import com.ixvolio.mallsdk.live.ReplayActivity
import com.ixvolio.mallsdk.live.ReplayViewModel
import com.ixvolio.mallsdk.live.dialog.GoodsBottomSheetDialog
import com.ixvolio.mallsdk.live.model.ReplayGoods

import org.greenrobot.eventbus.EventBus

/**
 * The incoming list is copied into a new mutable list, and null is passed through to the base
 * adapter when data is null.
 */
class ReplayGoodsAdapter(
    val activity: ReplayActivity,
    data: List<ReplayGoods>?,
    val viewModel: ReplayViewModel?
) : BaseMultiItemQuickAdapter<ReplayGoods, BaseViewHolder>(data?.toMutableList()) {

    /**
     * TYPE_NORMAL rows use the numbered layout and TYPE_ACTIVE rows use the promotional card, and
     * convert switches on the same two constants.
     */
    init {
        addItemType(ReplayGoods.TYPE_NORMAL, R.layout.item_replay_goods_normal)
        addItemType(ReplayGoods.TYPE_ACTIVE, R.layout.layout_active_goods)
    }

    override fun convert(holder: BaseViewHolder, item: ReplayGoods) {
        // Any view type other than TYPE_ACTIVE falls to the else branch and is bound as a normal
        // row.
        when (holder.itemViewType) {
            ReplayGoods.TYPE_ACTIVE -> {
                val goodsImg = holder.getView<ImageView>(R.id.goods_img)
                val goodsNameTv = holder.getView<TextView>(R.id.goods_name_tv)
                val goodsDiscountTv = holder.getView<TextView>(R.id.goods_discount_tv)
                val favorableRiceTv1 = holder.getView<OppoSansTextView>(R.id.favorable_rice_tv1)
                val favorableRiceTv2 = holder.getView<OppoSansTextView>(R.id.favorable_rice_tv2)
                val originalPriceTv = holder.getView<TextView>(R.id.original_price_tv)
                val grabItNowBtn = holder.getView<ImageView>(R.id.grab_it_now_btn)
                // Adding the flag shows the original price struck through.
                originalPriceTv.paint.flags = originalPriceTv.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                GlideUtils.load(goodsImg, item.goodsImg, R.drawable.ic_default_placeholder, 0f)
                goodsNameTv.text = item.goodsName.toString()

                val alonePrice = NumberUtil.getNoMoreThanTwoDigits(item.alonePrice)
                val originalPrice = NumberUtil.getNoMoreThanTwoDigits(item.originalPrice)
                // The formatted price is split at the dot so the integer and decimal parts go to
                // two text views; for example "12.50" shows "12" and ".50", while "12" with no dot
                // shows "12" and an empty second part.
                val prices = alonePrice.split(".")
                if (prices.size >= 2) {
                    favorableRiceTv1.text = prices[0].toString()
                    favorableRiceTv2.text = ".${prices[1]}"
                } else {
                    favorableRiceTv1.text = alonePrice
                    favorableRiceTv2.text = ""
                }
                // Both prices are compared as formatted strings, so the original price is hidden
                // only when it reads the same as the selling price. Each branch sets visibility
                // explicitly because recycled views keep their previous state.
                if (alonePrice == originalPrice) {
                    originalPriceTv.gone()
                } else {
                    originalPriceTv.visible()
                    originalPriceTv.text = "￥$originalPrice"
                }
                // A discount of exactly 10 hides the label, and any other value is shown with 折,
                // so 8.5 becomes "8.5折".
                if (item.discount == 10f) {
                    goodsDiscountTv.gone()
                } else {
                    goodsDiscountTv.visible()
                    goodsDiscountTv.text = "${item.discount}折"
                }

                // The listener is set again on every bind, so a recycled card always refers to the
                // item it currently shows.
                grabItNowBtn.setOnClickListener {
                    // Without a login the tap does nothing, and neither the dialog nor the event
                    // follows.
                    if (!MallContext.isLogin()) {
                        return@setOnClickListener
                    }
                    // 展示半窗商品详情界面
                    GoodsBottomSheetDialog.show(activity.supportFragmentManager, viewModel)
                    // 开始加载商品数据
                    EventBus.getDefault().post(OpenHalfSizeGoodsDetailEvent(item.goodsId))
                }
            }

            else -> {
                val goodsImg = holder.getView<ImageView>(R.id.goods_img)
                val goodsNumTv = holder.getView<TextView>(R.id.goods_num_tv)
                val favorableRiceTv1 = holder.getView<OppoSansTextView>(R.id.favorable_rice_tv1)
                val favorableRiceTv2 = holder.getView<OppoSansTextView>(R.id.favorable_rice_tv2)
                GlideUtils.load(goodsImg, item.goodsImg, R.drawable.ic_default_placeholder, 0f)
                // Normal rows show the item's sortNum as their number and only the selling price,
                // split the same way as on the card.
                goodsNumTv.text = item.sortNum.toString()
                val alonePrice = NumberUtil.getNoMoreThanTwoDigits(item.alonePrice)
                val prices = alonePrice.split(".")
                if (prices.size >= 2) {
                    favorableRiceTv1.text = prices[0].toString()
                    favorableRiceTv2.text = ".${prices[1]}"
                } else {
                    favorableRiceTv1.text = alonePrice
                    favorableRiceTv2.text = ""
                }
            }
        }
    }
}
