/*
 * After a send succeeds, it adds the sent text to the room messages as a ChatMsg under the
 * account's nickname, so the sender sees it locally. A failed response adds nothing.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse
import com.ixvolio.mallsdk.live.model.ChatMsg
import com.ixvolio.mallsdk.service.ServiceFactory

internal class SendBarrageResponseAction(
        private val callback: SendBarrageCallback,
        private val response: BaseApiResponse
) : () -> Unit {
    override fun invoke() {
        if (response.success200()) {
            val accountService = ServiceFactory.accountService
            val accountInfo = accountService.getAccountInfo()
            val nickName = accountInfo?.nickName
            val msg = ChatMsg().apply {
                // With no account info or no nickname, the message uses this fixed fallback nick.
                nick = nickName ?: "我"
                content = callback.content
            }
            callback.viewModel.addRoomMsg(msg)
        }
    }
}
