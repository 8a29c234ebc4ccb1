/*
 * RoomMessage typed GIFT; to defaults to 0, giftIcon to empty, others null.
 */
package com.ixvolio.mallsdk.live.model

class GiftMessage: RoomMessage(MessageType.GIFT) {
    var to : Long = 0
    var giftSenderNick : String? = null
    var giftReceiverNick : String? = null
    var giftIcon: String = ""
    var giftCount: Int? = null
}
