/*
 * Room message of type HONGBAO_RESULT carrying a gift name, empty by default.
 */
package com.ixvolio.mallsdk.live.model

class HongbaoResultMessage : RoomMessage(MessageType.HONGBAO_RESULT) {
    var giftName: String = ""
}
