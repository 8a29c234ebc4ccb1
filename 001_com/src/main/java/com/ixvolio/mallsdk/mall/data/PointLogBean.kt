package com.ixvolio.mallsdk.mall.data

/**
 * An event name and an action, and what the event is about (the room, a banner...) when there is one.
 */
data class PointLogBean(
    val eventName: String,
    val action: String,
    val option: PointLogOption? = null
)
