/*
 * A single stateless response handler that does nothing with the passive grass response.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse

/**
 * 被动种草请求的回调，不处理结果
 */
internal object FetchPassiveGrassLambda : (BaseApiResponse) -> Unit {
    override fun invoke(it: BaseApiResponse) {
    }

}
