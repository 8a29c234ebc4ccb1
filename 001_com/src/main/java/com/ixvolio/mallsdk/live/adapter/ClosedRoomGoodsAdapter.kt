/*
 * Shows a list of GoodsInfo as item_closed_goods rows, binding each one in BaseQuickAdapter's
 * convert, which runs again whenever a recycled holder gets a new item. Each bind resets the price
 * colors and splits the shown price into whole and fractional parts. It then fills the name, sort
 * number, image and selling point, and makes the grab button pass the bound item to the callback.
 */
package com.ixvolio.mallsdk.live.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.utils.NumberUtil
import com.ixvolio.mallsdk.customview.OppoSansTextView
import com.ixvolio.mallsdk.live.model.GoodsInfo

class ClosedRoomGoodsAdapter(data: MutableList<GoodsInfo>?, val callback: (GoodsInfo) -> Unit) :
    BaseQuickAdapter<GoodsInfo, BaseViewHolder>(R.layout.item_closed_goods, data) {

    override fun convert(holder: BaseViewHolder, item: GoodsInfo) {
        val goodsIv = holder.getView<ImageView>(R.id.goods_img)
        val yuanTv = holder.getView<TextView>(R.id.yuan_tv)
        val favorableRiceTv1 = holder.getView<OppoSansTextView>(R.id.favorable_rice_tv1)
        val favorableRiceTv2 = holder.getView<OppoSansTextView>(R.id.favorable_rice_tv2)
        val alonePrice = NumberUtil.getNoMoreThanTwoDigits(item.alonePrice)
        val salePointTv = holder.getView<TextView>(R.id.sale_point_tv)
        val grabItNowBtn = holder.getView<TextView>(R.id.grab_it_now_btn)

        //默认显示
        yuanTv.setTextColor(context.resources.getColor(R.color.color_333333))
        // Colors are set on every bind so that a recycled row never keeps a color from an earlier
        // item.
        favorableRiceTv1.setTextColor(context.resources.getColor(R.color.color_333333))
        favorableRiceTv2.setTextColor(context.resources.getColor(R.color.color_333333))

        // A coupon price, when present, is split at the dot through its string form, so 19.9 shows
        // "19" and ".9". If that string has no dot, the row shows the whole formatted alonePrice
        // with an empty fraction.
        item.liveAfterCouponPrice?.let {
            val tempList = it.toString().split(".")
            if (tempList.size >= 2) {
                favorableRiceTv1.text = tempList[0].toString()
                favorableRiceTv2.text = "." + tempList[1]
            } else {
                favorableRiceTv1.text = alonePrice
                favorableRiceTv2.text = ""
            }
        } ?: kotlin.run {
            // With no coupon price, the formatted alonePrice is split the same way: "12.5" becomes
            // "12" and ".5".
            val tempList = alonePrice.split(".")
            if (tempList.size >= 2) {
                favorableRiceTv1.text = tempList[0].toString()
                favorableRiceTv2.text = "." + tempList[1]
            } else {
                favorableRiceTv1.text = alonePrice
                favorableRiceTv2.text = ""
            }
        }

        holder.setText(R.id.goods_name_tv, item.goodsName.toString())
        holder.setText(R.id.goods_num_tv, item.liveSortNum.toString())
        Glide.with(goodsIv).load(item.goodsImg).placeholder(R.drawable.ic_default_placeholder).into(goodsIv)

        salePointTv.text = item.salePoint ?: ""

        // The listener is replaced on every bind, so a recycled button always reports the item it
        // currently shows.
        grabItNowBtn.setOnClickListener {
            callback(item)
        }
    }
}
