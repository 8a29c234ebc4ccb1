/*
 * Passes the room's black list from the API response to a caller-supplied function on the main
 * thread.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.utils.postMainExecute
import com.ixvolio.mallsdk.live.model.Black
import com.ixvolio.mallsdk.live.model.BlackListResponse

/**
 * 获取直播间黑名单回调
 */
internal class CurrentBlackListCallback(private val callback: (blackList: List<Black>?) -> Unit) : ApiCallback<BlackListResponse> {

    override fun onResponse(response: BlackListResponse) {
        postMainExecute {
            // Only successful responses reach the callback, and it accepts null, so the data is
            // handed on without a null check.
            if (response.success200()) {
                val blackList = response.data
                callback(blackList)
            }
        }
    }
}
