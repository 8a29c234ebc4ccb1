package com.ixvolio.mallsdk.common.event

import com.ixvolio.mallsdk.live.model.RoomInfo

/**
 * 修改房间信息成功
 */
class ModifyRoomInfoSuccessEvent(val roomInfo: RoomInfo)
