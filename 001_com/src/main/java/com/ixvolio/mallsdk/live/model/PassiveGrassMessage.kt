/*
 * A RoomMessage typed PASSIVE_GRASS unless a subclass passes another type, adding a nick that
 * starts empty.
 */
package com.ixvolio.mallsdk.live.model

open class PassiveGrassMessage(messageType: MessageType = MessageType.PASSIVE_GRASS): RoomMessage(messageType) {

    var nick: String = ""
}
