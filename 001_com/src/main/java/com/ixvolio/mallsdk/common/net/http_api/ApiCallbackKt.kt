/*
 * A shared no-op callback that ignores every response and outcome.
 */
@file:JvmName("ApiCallbackKt")

package com.ixvolio.mallsdk.common.net.http_api

val defaultApiCallback: ApiCallback<BaseApiResponse> = ApiCallbackFactory.get {}
