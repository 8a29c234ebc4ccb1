/*
 * Holds one winner's user id with a nickname that may be null.
 */
package com.ixvolio.mallsdk.live.model

data class LuckyUser(
    var userId: Long,
    var nickName: String?
)
