/*
 * Carries a room command message as an integer type with optional extend text, which defaults to
 * null.
 */
package com.ixvolio.mallsdk.live.model

data class RoomCommandMsg(
    var type: Int,
    var extend: String? = null,
)
