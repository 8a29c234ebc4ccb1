/*
 * Response model whose data is a nullable list of Black entries.
 */
package com.ixvolio.mallsdk.live.model

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse

internal data class BlackListResponse(val data: List<Black>?) : BaseApiResponse()
