/*
 * Room message of type JOIN_CLUB with two nullable uid strings, empty by default.
 */
package com.ixvolio.mallsdk.live.model

/**
 * 加入粉丝俱乐部消息
 */
class JoinClubMessage : RoomMessage(MessageType.JOIN_CLUB) {
    var headUid: String? = ""
    var fansUid: String? = ""
}
