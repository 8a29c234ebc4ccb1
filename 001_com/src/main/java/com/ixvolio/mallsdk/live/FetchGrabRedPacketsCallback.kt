/*
 * Runs an optional action on the main thread when the grab-red-packet request returns success.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse
import com.ixvolio.mallsdk.common.utils.postMainExecute

/**
 * 获取抢红包回调
 */
class FetchGrabRedPacketsCallback(private val callback: (() -> Unit)?) : ApiCallback<BaseApiResponse> {

    override fun onResponse(response: BaseApiResponse) {
        postMainExecute {
            if (response.success200()) {
                // A null action is allowed, and then a successful response does nothing.
                callback?.invoke()
            }
        }
    }

}
