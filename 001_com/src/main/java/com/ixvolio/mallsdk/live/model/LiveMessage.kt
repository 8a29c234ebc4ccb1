/*
 * Room message of type LIVE that adds no fields of its own.
 */
package com.ixvolio.mallsdk.live.model

class LiveMessage : RoomMessage(MessageType.LIVE)
