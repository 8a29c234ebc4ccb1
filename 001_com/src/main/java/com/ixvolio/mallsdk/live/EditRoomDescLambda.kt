/*
 * Adapts a Boolean callback into a no-argument action that always reports false.
 */
package com.ixvolio.mallsdk.live

/**
 * 编辑直播间描述时以 false 通知回调
 */
internal class EditRoomDescLambda(
    private val callback: (Boolean) -> Unit
) : () -> Unit {

    override fun invoke() {
        callback(false)
    }

}
