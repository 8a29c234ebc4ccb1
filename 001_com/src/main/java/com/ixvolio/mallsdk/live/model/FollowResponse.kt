/*
 * API response whose data field holds one FollowBean follow state.
 */
package com.ixvolio.mallsdk.live.model

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse

data class FollowResponse(val data: FollowBean) : BaseApiResponse()
