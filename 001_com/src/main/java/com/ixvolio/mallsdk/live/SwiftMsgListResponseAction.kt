/*
 * Run through postMainExecute, it copies the response data into the view model's swiftMsgList
 * value.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.live.model.SwiftMsgResponse

internal class SwiftMsgListResponseAction(
        private val callback: SwiftMsgListCallback,
        private val response: SwiftMsgResponse
) : () -> Unit {
    override fun invoke() {
        callback.viewModel.swiftMsgList.value = response.data
    }
}
