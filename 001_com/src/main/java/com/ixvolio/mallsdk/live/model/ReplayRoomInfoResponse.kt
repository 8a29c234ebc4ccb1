/*
 * Wraps a ReplayRoomInfo payload as data on top of BaseApiResponse.
 */
package com.ixvolio.mallsdk.live.model

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse

data class ReplayRoomInfoResponse(
    var data: ReplayRoomInfo
) : BaseApiResponse()
