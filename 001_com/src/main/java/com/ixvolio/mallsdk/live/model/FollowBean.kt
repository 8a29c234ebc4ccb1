package com.ixvolio.mallsdk.live.model

/**
 * Follow state for one room; followStatus stays a raw Int code.
 */
data class FollowBean(val roomId: String, val followStatus: Int)
