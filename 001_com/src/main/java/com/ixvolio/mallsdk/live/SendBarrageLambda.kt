/*
 * After a barrage send succeeds, it adds the sent text to the room messages as a ChatMsg from the
 * current user.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse
import com.ixvolio.mallsdk.live.model.ChatMsg
import com.ixvolio.mallsdk.service.ServiceFactory

class SendBarrageLambda(
    private val outer: SendBarrageCallback,
    private val response: BaseApiResponse
) : () -> Unit {
    override fun invoke() {
        if (response.success200()) {
            val msg = ChatMsg().apply {
                // Falls back to "我" when there is no account info or no nickname.
                nick = ServiceFactory.accountService.getAccountInfo()?.nickName ?: "我"
                content = outer.content
            }
            outer.viewModel.addRoomMsg(msg)
        }
    }
}
