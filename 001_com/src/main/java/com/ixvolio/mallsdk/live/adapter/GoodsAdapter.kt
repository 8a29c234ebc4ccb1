/*
 * Shows a live room's goods as item_goods rows, using a LivePlayViewModel, which may be null, to
 * remember which goods already got an explanation request and to send barrage text. Every bind
 * first resets the colors, the wave indicator and the background. The coupon price then decides
 * which buy button is visible, and liveStatus decides the highlighting and the request icon. Both
 * buy buttons hand the bound item to the callback.
 */
package com.ixvolio.mallsdk.live.adapter

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.common.utils.NumberUtil
import com.ixvolio.mallsdk.common.utils.gone
import com.ixvolio.mallsdk.common.utils.showToast
import com.ixvolio.mallsdk.common.utils.visible
import com.ixvolio.mallsdk.customview.OppoSansTextView
import com.ixvolio.mallsdk.live.LivePlayViewModel
import com.ixvolio.mallsdk.live.model.GoodsInfo

class GoodsAdapter(
    data: MutableList<GoodsInfo>?,
    val viewModel: LivePlayViewModel?,
    val callback: (GoodsInfo) -> Unit
) : BaseQuickAdapter<GoodsInfo, BaseViewHolder>(R.layout.item_goods, data) {

    override fun convert(holder: BaseViewHolder, item: GoodsInfo) {

        val waveLy = holder.getView<LinearLayout>(R.id.wave_ly)
        val goodsIv = holder.getView<ImageView>(R.id.goods_img)
        val yuanTv = holder.getView<TextView>(R.id.yuan_tv)
        val favorableRiceTv1 = holder.getView<OppoSansTextView>(R.id.favorable_rice_tv1)
        val favorableRiceTv2 = holder.getView<OppoSansTextView>(R.id.favorable_rice_tv2)
        val alonePrice = NumberUtil.getNoMoreThanTwoDigits(item.alonePrice)
        val salePointTv = holder.getView<TextView>(R.id.sale_point_tv)
        val grabItNowBtn = holder.getView<TextView>(R.id.grab_it_now_btn)
        val liveAfterCouponPriceBtn = holder.getView<LinearLayout>(R.id.live_after_coupon_price_ly)
        val liveAfterCouponPriceTv = holder.getView<TextView>(R.id.live_after_coupon_price_tv)
        val pleaseExplainIv = holder.getView<ImageView>(R.id.please_explain_iv)

        //默认显示
        yuanTv.setTextColor(context.resources.getColor(R.color.color_333333))
        favorableRiceTv1.setTextColor(context.resources.getColor(R.color.color_333333))
        favorableRiceTv2.setTextColor(context.resources.getColor(R.color.color_333333))

        // Here the large price always comes from alonePrice, split at the dot so that "12.5"
        // becomes "12" and ".5". The coupon price appears only on the coupon button.
        val tempList = alonePrice.split(".")
        if (tempList.size >= 2) {
            favorableRiceTv1.text = tempList[0].toString()
            favorableRiceTv2.text = "." + tempList[1]
        } else {
            favorableRiceTv1.text = alonePrice
            favorableRiceTv2.text = ""
        }

        // A coupon price swaps the grab button for the coupon button, whose label puts the
        // coupon-price text and yuan sign before the price. With no coupon price, the grab button
        // comes back.
        item.liveAfterCouponPrice?.let {
            grabItNowBtn.gone()
            liveAfterCouponPriceBtn.visible()
            liveAfterCouponPriceTv.text = "券后价 ￥" + it
        } ?: kotlin.run {
            grabItNowBtn.visible()
            liveAfterCouponPriceBtn.gone()
        }

        holder.setText(R.id.goods_name_tv, item.goodsName.toString())
        holder.setText(R.id.goods_num_tv, item.liveSortNum.toString())
        Glide.with(goodsIv).load(item.goodsImg).placeholder(R.drawable.ic_default_placeholder).into(goodsIv)

        // The wave and the white background are reset on each bind because only the PRESENTATION
        // case sets them again, and rows are recycled.
        waveLy.gone()
        val context = holder.itemView.context
        holder.itemView.setBackgroundColor(context.resources.getColor(R.color.white))

        salePointTv.text = item.salePoint ?: ""

        // If liveStatus matches none of the three statuses, the explain icon keeps the visibility
        // and listener left from the row's previous bind.
        when (item.liveStatus) {
            GoodsInfo.LiveStatus.OFF_SHELVES.getStatus() -> {
                pleaseExplainIv.gone()
            }

            GoodsInfo.LiveStatus.ON_SHELVES.getStatus() -> {
                // Only offer the "please explain" request if this goods has not been requested yet
                if (viewModel?.pleaseExplainClicks?.filter { it == item.goodsId }.isNullOrEmpty()) {
                    pleaseExplainIv.visible()
                    pleaseExplainIv.setOnClickListener {
                        // A tap from a logged-out user does nothing: the id is not recorded and
                        // the icon stays.
                        if (!MallContext.isLogin()) return@setOnClickListener
                        // Recording the goodsId keeps the icon hidden on later binds of this
                        // goods, because the check above will find it.
                        viewModel?.pleaseExplainClicks?.add(item.goodsId)
                        // The barrage text carries liveSortNum, the number shown on the row, not
                        // the goodsId.
                        viewModel?.sendBarrage("请讲解" + item.liveSortNum + "号宝贝")
                        showToast(msg = "主播已收到请求，稍后为你讲解")

                        pleaseExplainIv.gone()
                    }
                } else {
                    pleaseExplainIv.gone()
                }
            }

            GoodsInfo.LiveStatus.PRESENTATION.getStatus() -> {
                waveLy.visible()
                holder.itemView.setBackgroundColor(context.resources.getColor(R.color.color_0dff3564))
                pleaseExplainIv.gone()
            }
        }

        grabItNowBtn.setOnClickListener {
            callback(item)
        }

        liveAfterCouponPriceBtn.setOnClickListener {
            callback(item)
        }
    }
}
