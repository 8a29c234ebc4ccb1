/*
 * Room message of type KOREAN_TV_VISITOR; enter defaults to true.
 */
package com.ixvolio.mallsdk.live.model

/**
 * 观众进出消息
 */
class KoreanTvVisitorMessage : RoomMessage(MessageType.KOREAN_TV_VISITOR) {
    var enter: Boolean = true
}
