package com.ixvolio.mallsdk.live.model

/**
 * status is compared with the Status codes, and extend carries a payload of caller-chosen type T.
 * The codes run from 1 to 17, with 9 unused.
 */
data class RecvRoomMessageContent<T>(
    var status: Int,
    var uid: Long,
    var extend: T
) {
    // 接收的房间消息状态定义
    enum class Status(val status: Int) {
        // 进入房间通知
        ENTER_ROOM(1),
        // 离开房间通知
        LEAVE_ROOM(2),
        // 开播通知
        OPEN_LIVE(3),
        // 关播通知
        CLOSE_LIVE(4),
        // 红包雨
        HONGBAO(5),
        // 讲解中商品
        GOODS_EXPLAIN(6),
        // 抢红包
        GRAB_HONGBAO(7),
        // 推送购物气泡
        SHOPPING_BUBBLE(8),
        // 种草状态更新时触发
        GRASS_CHANGE(10),
        // 被动种草推送
        PASSIVE_GRASS(11),
        // 贴图变化时触发
        STICKER_CHANGE(12),
        // 关注功能
        FOLLOW(13),
        // 开始抽奖
        LOTTERY(14),
        // 取消抽奖
        LOTTERY_CANCEL(15),
        // 领取红包结果列表页
        HONGBAO_RESULT(16),
        // 公告消息
        NOTICE(17),
    }
}
