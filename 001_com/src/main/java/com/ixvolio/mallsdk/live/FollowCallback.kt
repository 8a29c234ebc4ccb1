/*
 * Runs a follow action on the main thread after a successful follow response.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse
import com.ixvolio.mallsdk.common.utils.postMainExecute

/**
 * 关注的回调
 */
class FollowCallback(private val callback: () -> Unit) : ApiCallback<BaseApiResponse> {

    override fun onResponse(response: BaseApiResponse) {
        // Success is checked on the calling thread, and only the action is posted to the main
        // thread.
        if (response.success200()) {
            postMainExecute { callback() }
        }
    }
}
