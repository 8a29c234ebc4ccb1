/*
 * Adapts a plain action into a close-room response handler that runs it for any response and
 * ignores the response's content.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse

/**
 * 关闭直播间的回调
 */
internal class CloseRoomLambda(private val callback: () -> Unit) : (BaseApiResponse) -> Unit {
    override fun invoke(it: BaseApiResponse) {
        callback()
    }

}
