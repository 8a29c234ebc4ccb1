/*
 * Contract for typed API response callbacks: only onResponse must be implemented, and every other
 * outcome defaults to doing nothing.
 */
package com.ixvolio.mallsdk.common.net.http_api

import okhttp3.Call

interface ApiCallback<T : BaseApiResponse> {

    fun onResponse(response: T)

    fun onInvalidResponse(
        call: Call, code: Int, msg: String, subMsg: String?) {
    }

    fun onFailure(call: Call, e: Exception) {}

    fun onTimeout() {}

    fun desc(): String = "网络请求"

}
