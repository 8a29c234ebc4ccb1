package com.ixvolio.mallsdk.common.event

import com.ixvolio.mallsdk.live.model.GoodsInfo

/**
 * Carries the goods' id: the live room posts it with a GoodsInfo, the replay with a replay goods' id.
 */
class OpenHalfSizeGoodsDetailEvent(val goodsId: Long) {
    constructor(goodsInfo: GoodsInfo) : this(goodsInfo.goodsId)
}
