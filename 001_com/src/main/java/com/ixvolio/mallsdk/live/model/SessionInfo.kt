package com.ixvolio.mallsdk.live.model

/**
 * One live session (场次) of a room. The time stamps are in milliseconds.
 */
data class SessionInfo(
    var liveSessionId: String?, // 场次ID
    var roomId: String?,
    var roomName: String?,
    var roomIcon: String?,
    var startTimeStamp: Long, // 开始时间（毫秒）
    var endTimeStamp: Long // 结束时间（毫秒）
)
