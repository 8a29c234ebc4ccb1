/*
 * API response adding a nullable banner list on top of BaseApiResponse.
 */
package com.ixvolio.mallsdk.live.model

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse

data class LiveRoomBannerResponse(val data: List<LiveRoomBannerBean>?) : BaseApiResponse()
