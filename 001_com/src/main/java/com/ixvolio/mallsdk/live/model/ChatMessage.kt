/*
 * RoomMessage that defaults to the CHAT type and adds sender display fields and a five-second
 * expiry.
 */
package com.ixvolio.mallsdk.live.model

open class ChatMessage(messageType: MessageType = MessageType.CHAT
) : RoomMessage(messageType) {
    var avatar: String = ""
    var avatarBoxId: String? = ""
    var sex:Int = 0
    var nick: String = ""
    var userLevel:Int? = null
    var fansLevel: Int? = null
    var clubName: String? = null
    var useable:Int? = null
    var isPrettyNum:Boolean = false  // 是否是靓号 true 是  false 否

    /**
     * True only past 5000 ms since timestamp, so exactly 5000 ms elapsed still returns false.
     */
    override fun timeout(): Boolean {
        return System.currentTimeMillis() - timestamp > 5000
    }
}
