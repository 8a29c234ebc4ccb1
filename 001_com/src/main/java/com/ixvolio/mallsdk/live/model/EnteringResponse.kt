/*
 * API response whose data field holds a single RoomInfo object.
 */
package com.ixvolio.mallsdk.live.model

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse

data class EnteringResponse(val data: RoomInfo) : BaseApiResponse()
