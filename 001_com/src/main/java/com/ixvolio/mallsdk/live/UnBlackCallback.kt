/*
 * Runs the given callback on the main thread only when the request returns a 200 response; any
 * other response leaves it uncalled.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse
import com.ixvolio.mallsdk.common.utils.postMainExecute

class UnBlackCallback(private val callback: () -> Unit) : ApiCallback<BaseApiResponse> {

    override fun onResponse(response: BaseApiResponse) {
        postMainExecute {
            if (response.success200()) {
                callback.invoke()
            }
        }
    }
}
