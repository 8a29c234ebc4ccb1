package com.ixvolio.mallsdk.live.model

/**
 * Every field is a mutable var; text fields may be null, while numeric and Boolean fields cannot
 * be.
 */
data class LotteryInfo(
    // 抽奖编号
    var redPacketId: String?,
    // 抽奖名称
    var name: String?,
    // 抽奖数量
    var amount: Int,
    // 抽奖时间
    var lotteryTimestamp: Long,
    // 中奖数量
    var condition: Int,
    // 红包类型
    var category: Int,
    // 礼物编号
    var giftId: Long,
    // 礼物图片
    var giftImg: String?,
    // 礼物金额
    var price: String?,
    var joinedUserCount: String?,
    var redType: Int,
    // 我是否已参与
    var hadJoined: Boolean
)
