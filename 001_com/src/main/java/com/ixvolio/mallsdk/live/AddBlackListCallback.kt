/*
 * Adapts a plain action into an API callback for adding a user to the black list.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse
import com.ixvolio.mallsdk.common.utils.postMainExecute

// 添加黑名单回调
class AddBlackListCallback(
    private val callback: () -> Unit
) : ApiCallback<BaseApiResponse> {

    override fun onResponse(response: BaseApiResponse) {
        // The success check and the action both run on the main thread, and a non-success response
        // calls nothing.
        postMainExecute {
            if (response.success200()) {
                callback()
            }
        }
    }
}
