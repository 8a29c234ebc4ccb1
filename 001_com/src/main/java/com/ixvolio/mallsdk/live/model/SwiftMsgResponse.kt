package com.ixvolio.mallsdk.live.model

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse

/**
 * The room's quick replies, in the order the server gives them.
 */
data class SwiftMsgResponse(val data: List<SwiftMsgBean>) : BaseApiResponse()
