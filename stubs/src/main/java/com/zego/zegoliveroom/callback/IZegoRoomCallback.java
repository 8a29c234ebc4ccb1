/*
 * Stand-in for the ZEGO LiveRoom SDK (com.zego.zegoliveroom), which no registry serves. Only the members the SDK calls.
 */
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoRoomCallback {
    void onKickOut(int code, String roomId, String customContent);

    void onDisconnect(int code, String roomId);

    void onReconnect(int code, String roomId);

    void onTempBroken(int code, String roomId);

    void onRoomInfoUpdated(ZegoRoomInfo roomInfo, String roomId);

    /** type 2001: streams added, 2002: streams deleted. */
    void onStreamUpdated(int type, ZegoStreamInfo[] zegoStreamInfos, String roomId);

    void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamInfos, String roomId);

    void onRecvCustomCommand(String userID, String userName, String content, String roomId);
}
