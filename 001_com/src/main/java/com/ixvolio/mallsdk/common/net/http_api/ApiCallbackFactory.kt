/*
 * Builds ApiCallback objects from lambdas. One form handles only successful responses. The other
 * also sends invalid responses, failures and timeouts to hooks in a request's Parameters.
 */
package com.ixvolio.mallsdk.common.net.http_api

import okhttp3.Call

object ApiCallbackFactory {
    fun <T : BaseApiResponse> get(
            onResponse: (T) -> Unit): ApiCallback<T> {
        return object : ApiCallback<T> {
            override fun onResponse(response: T) {
                onResponse(response)
            }
        }
    }

    /**
     * Invalid responses and transport failures both go to the same onFailed hook, so that hook
     * cannot tell them apart; a null hook ignores them.
     */
    fun <T : BaseApiResponse> get(requestParam: ApiRequest.Parameters<T>,
                                  onResponse: (T) -> Unit): ApiCallback<T> {
        return object : ApiCallback<T> {
            override fun onResponse(response: T) {
                onResponse(response)
            }

            override fun onInvalidResponse(
                    call: Call, code: Int, msg: String, subMsg: String?) {
                requestParam.onFailed?.invoke()
            }

            override fun onFailure(call: Call, e: Exception) {
                requestParam.onFailed?.invoke()
            }

            // Falls back to onFailed when no timeout handler is set.
            override fun onTimeout() {
                requestParam.onTimeout?.invoke() ?: requestParam.onFailed?.invoke()
            }

            /**
             * The label comes from the request parameters, not the interface default.
             */
            override fun desc(): String = requestParam.desc
        }
    }
}
