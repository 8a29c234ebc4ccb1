/*
 * Stand-in for the ZEGO LiveRoom SDK (com.zego.zegoliveroom), which no registry serves. Only the members the SDK calls.
 */
package com.zego.zegoliveroom.callback.im;

public interface IZegoBigRoomMessageCallback {
    /** code 0 means the message went out to the room. */
    void onSendBigRoomMessage(int code, String roomId, String msgId);
}
