/*
 * Tells a message list view that the shown list was cleared, appended to or trimmed.
 */
package com.ixvolio.mallsdk.live.listener

interface RoomMsgListListener {
    fun onReset()

    fun onAddMessage(self: Boolean)

    fun onRemoveMessage(position: Int)
}
