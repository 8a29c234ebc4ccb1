package com.ixvolio.mallsdk.live.model

/**
 * 红包数据对象
 * @property name String
 * @property roomId Long
 * @property amount Int
 * @property category Int
 * @property lotteryTimestamp Long
 * @property redType Int
 * @property giftId Long
 * @property condition Int
 * @property liveId String?
 * @property desc String?
 */
data class RedPacketsInfo(
    var roomId: Long,
    var giftId: Long,
    var amount: Int,
    var category: Int,
    var condition: Int,
    var desc: String?,
    var liveId: String?,
    var name: String,
    var redType: Int,
    var lotteryTimestamp: Long
) {

    /**
     * 红包类型[红包/秒杀]
     * @property type Int
     * @constructor
     */
    enum class RedType(val type: Int) {
        //普通红包
        GENERAL(1),

        //秒杀
        TIMING(2)
    }

    /**
     * 红包领取条件
     * @property type Int
     * @property title String
     * @constructor
     */
    enum class Condition(val type: Int, val title: String) {
        //不限
        UNLIMITED(0, "不限"),

        //公屏发言
        SPEAK(1, "公屏发言"),

        //分享
        SHARE(2, "分享"),

        //关注
        FOLLOW(3, "关注"),

    }


    /**
     * 红包类型[优惠券/实物]
     * @property type Int
     * @constructor
     */
    enum class Category(val type: Int) {
        //优惠券
        COUPON(0),

        //实物
        ENTITY(1),
    }
}
