/*
 * Anchor record read through Gson; phone, nick and remark are its only nullable fields, and the
 * room_id key fills roomId.
 */
package com.ixvolio.mallsdk.live.model

import com.google.gson.annotations.SerializedName

internal  data class AnchorInfo ( var id: Long,
                                   @SerializedName("room_id")
                                   var roomId: String,
                                   var uid: Long,
                                   var phone: String?,
                                   var nick: String?,
                                   var remark: String?




)
