/*
 * Response whose data maps each string key to a list of BarrageMessage entries.
 */
package com.ixvolio.mallsdk.live.model

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse

data class ReplayBarrageMessageResponse(
    var data: Map<String, List<BarrageMessage>>
): BaseApiResponse()
