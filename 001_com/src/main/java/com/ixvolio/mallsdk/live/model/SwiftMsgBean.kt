package com.ixvolio.mallsdk.live.model

/**
 * 快捷回复: one quick reply of a room, shown in the chat marquee and as a tag in the input bar.
 */
data class SwiftMsgBean(
    var msg: String?
)
