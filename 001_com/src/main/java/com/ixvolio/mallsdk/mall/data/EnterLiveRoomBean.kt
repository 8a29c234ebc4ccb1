/*
 * Holds four values; only liveUserId is required, and the nullable strings default to empty rather
 * than null.
 */
package com.ixvolio.mallsdk.mall.data

data class EnterLiveRoomBean(
    val roomid: String? = "",
    val liveUserId: Long,
    val token: String? = "",
    val nick: String? = ""
)
