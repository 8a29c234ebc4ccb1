/*
 * Stand-in for the ZEGO LiveRoom SDK (com.zego.zegoliveroom), which no registry serves. Only the members the SDK calls.
 */
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;

public interface IZegoLivePlayerCallback {
    /** stateCode 0 means the stream plays. */
    void onPlayStateUpdate(int stateCode, String streamID);

    /** Sent once per quality monitor cycle while the stream plays. */
    void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality quality);

    void onInviteJoinLiveRequest(int code, String roomId, String fromUserID, String fromUserName);

    void onRecvEndJoinLiveCommand(String roomId, String fromUserID, String fromUserName);

    void onVideoSizeChangedTo(String streamID, int width, int height);
}
