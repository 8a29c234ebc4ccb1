/*
 * Shared listener for like messages sent as big-room messages. It logs every send result; for any
 * nonzero code, which it treats as failure, it also logs a warning and shows a toast.
 */
package com.ixvolio.mallsdk.live

import android.util.Log
import com.ixvolio.mallsdk.common.utils.showToast
import com.zego.zegoliveroom.callback.im.IZegoBigRoomMessageCallback

internal object SendLikeMessageCallback : IZegoBigRoomMessageCallback {
    override fun onSendBigRoomMessage(code: Int, roomID: String?, messageID: String?) {
        Log.d(
            "LivePlayViewModel",
            "on send msg: $code, $roomID, $messageID"
        )
        if (code != 0) {
            Log.w("LivePlayViewModel", "like fail $code")
            showToast(msg = "发送点赞消息失败")
        }
    }
}
