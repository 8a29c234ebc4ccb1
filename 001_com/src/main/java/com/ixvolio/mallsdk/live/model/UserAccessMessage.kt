/*
 * A USER_ACCESS room message carrying one nickname, empty by default.
 */
package com.ixvolio.mallsdk.live.model

class UserAccessMessage :
    RoomMessage(MessageType.USER_ACCESS) {
    /**
     * 用户昵称
     */
    var nick = ""
}
