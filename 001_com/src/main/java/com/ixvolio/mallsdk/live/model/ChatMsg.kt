/*
 * Minimal RoomMessage, CHAT type by default, carrying only a nickname.
 */
package com.ixvolio.mallsdk.live.model

open class ChatMsg(messageType: MessageType = MessageType.CHAT
) : RoomMessage(messageType) {
    var nick:String = ""
}
