/*
 * A RoomMessage typed FOLLOW; nick defaults to an empty string.
 */
package com.ixvolio.mallsdk.live.model

class FollowMessage: RoomMessage(MessageType.FOLLOW) {
    var nick: String = ""
}
