package com.ixvolio.mallsdk.live.model

/**
 * Total discount is integer cents, e.g. 1250 means 12.50 off.
 */
data class GoodsAmountResp(
    var couponTarget: String?, // 优惠券品类目标
    var couponTargetStr: String?, // 指定品类文字展示
    var discountTotal: Int, // 商品总优惠金额 单位分
    var goodsId: Long, // 商品id
    var skuId: Long // 规格id
)
