package com.ixvolio.mallsdk.common.event

import com.ixvolio.mallsdk.live.model.GoodsInfo

/**
 * Holds the GoodsInfo object itself, so subscribers see the same instance.
 */
class OpenGoodsDetailEvent(val goodsInfo: GoodsInfo)
