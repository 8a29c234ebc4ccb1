package com.ixvolio.mallsdk.live.model

/**
 * One chat line recorded during a live session, replayed with the video.
 */
data class BarrageMessage(
    var content: String?,
    var userId: String?,
    var userNickname: String?
)
