/*
 * Room message of type GUIDE_FOLLOW whose fromNick, toUid and roomId start empty or zero.
 */
package com.ixvolio.mallsdk.live.model

class GuideFollowMessage : RoomMessage(MessageType.GUIDE_FOLLOW) {
    var fromNick: String? = ""
    var toUid: Long = 0L
    var roomId: String = ""
}
