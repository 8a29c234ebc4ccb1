/*
 * Stand-in for the ZEGO LiveRoom SDK (com.zego.zegoliveroom), which no registry serves. Only the members the SDK calls.
 */
package com.zego.zegoliveroom.callback;

public interface IZegoInitSDKCompletionCallback {
    /** errCode 0 means the engine is ready. */
    void onInitSDK(int errCode);
}
