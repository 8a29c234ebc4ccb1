package com.ixvolio.mallsdk.live.model

/**
 * 文件消息属性实体类
 */
data class RoomAudioFileMsgExtend(
    val url: String,
    val duration: Int,
)
