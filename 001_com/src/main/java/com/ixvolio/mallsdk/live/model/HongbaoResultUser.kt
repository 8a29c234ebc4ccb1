/*
 * Plain data holder pairing a user id with an optional nickname.
 */
package com.ixvolio.mallsdk.live.model

data class HongbaoResultUser(
        var userId: Long,
        var nickName: String?
)
