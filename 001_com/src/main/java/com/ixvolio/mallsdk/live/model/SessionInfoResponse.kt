package com.ixvolio.mallsdk.live.model

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse

/**
 * One live session as data, e.g. the room's next announced session.
 */
data class SessionInfoResponse(val data: SessionInfo) : BaseApiResponse()
