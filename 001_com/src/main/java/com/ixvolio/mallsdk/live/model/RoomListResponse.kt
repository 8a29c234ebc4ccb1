package com.ixvolio.mallsdk.live.model

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse

/**
 * 直播间列表返回实体类
 */
data class RoomListResponse(
    val data: List<RoomInfo>?,
) : BaseApiResponse()
