/*
 * Stand-in for the ZEGO LiveRoom SDK (com.zego.zegoliveroom), which no registry serves. Only the members the SDK calls.
 */
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoLoginCompletionCallback {
    /** errorcode 0 means the room is joined; zegoStreamInfos holds the streams already in it. */
    void onLoginCompletion(int errorcode, ZegoStreamInfo[] zegoStreamInfos);
}
