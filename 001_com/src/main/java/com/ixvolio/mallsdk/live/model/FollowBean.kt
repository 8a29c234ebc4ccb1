package com.ixvolio.mallsdk.live.model

/**
 * Follow state for one room; followStatus stays a raw Int code. likeNum is the room's like total.
 */
data class FollowBean(val roomId: String, val followStatus: Int, val likeNum: Int)
