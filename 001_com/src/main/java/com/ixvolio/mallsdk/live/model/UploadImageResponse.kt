/*
 * An API response whose data field is a single uploaded image.
 */
package com.ixvolio.mallsdk.live.model

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse

data class UploadImageResponse(
    val data: UploadImage
) : BaseApiResponse()
