/*
 * A WIN_GIFT room message with winner nickname, prize icon and count; nickname and count may be
 * null.
 */
package com.ixvolio.mallsdk.live.model

class WinGiftMessage :
    RoomMessage(MessageType.WIN_GIFT) {
    /**
     * 中奖的用户昵称
     */
    var winnerNick: String? = null

    /**
     * 奖品图标
     */
    var giftIcon = ""

    /**
     * 礼物个数
     */
    var giftCount: Int? = null
}
