package com.ixvolio.mallsdk.live.model

/**
 * 普通用户房间交互权限
 */
const val LIVE_ROOM_ROLE_NORMAL: Int = 0

/**
 * 管理员
 */
const val LIVE_ROOM_ROLE_MANAGER: Int = 1

/**
 * 房间主
 */
const val LIVE_ROOM_ROLE_OW: Int = 10
