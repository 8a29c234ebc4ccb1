/*
 * ApiCallback for calls answered with a BaseApiResponse; onResponse reads nothing from the
 * response and changes no state.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse

internal class InteractionByLiveRoomCallback : ApiCallback<BaseApiResponse> {
    override fun onResponse(response: BaseApiResponse) {
    }
}
