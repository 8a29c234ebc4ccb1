/*
 * Wraps one nullable text value that has no default, so callers must always pass it.
 */
package com.ixvolio.mallsdk.mall.data

data class RoomSendTextBean(
    val text: String?
)
