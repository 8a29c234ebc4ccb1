/*
 * Response model whose data is a non-null list of AnchorInfo records.
 */
package com.ixvolio.mallsdk.live.model

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse

internal data class AnchorsResponse(val data: List<AnchorInfo>) : BaseApiResponse()
