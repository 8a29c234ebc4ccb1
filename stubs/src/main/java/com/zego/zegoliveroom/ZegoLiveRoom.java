/*
 * Stand-in for the ZEGO LiveRoom SDK (com.zego.zegoliveroom), which no registry serves: a plain engine that lets the
 * SDK's code run. Init succeeds with whatever app id and sign it is given; it plays and draws nothing.
 */
package com.zego.zegoliveroom;

import android.os.Handler;
import android.os.Looper;

import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;

public final class ZegoLiveRoom {

    private static String sUserId;
    private static String sUserName;

    /** The user every later room login runs as; false when either part is empty. */
    public static boolean setUser(String userId, String userName) {
        if (userId == null || userId.isEmpty() || userName == null || userName.isEmpty()) {
            return false;
        }
        sUserId = userId;
        sUserName = userName;
        return true;
    }

    /** Answers on the main thread, as the engine does: 0 once a user is set, else -1. */
    public boolean initSDK(long appId, byte[] appSign, IZegoInitSDKCompletionCallback callback) {
        final int errCode = sUserId == null ? -1 : 0;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onInitSDK(errCode));
        }
        return true;
    }

    public boolean unInitSDK() {
        return true;
    }

    /** Shows a playing stream in another view. Nothing is drawn, so only the arguments are checked. */
    public boolean updatePlayView(String streamID, Object view) {
        return streamID != null && !streamID.isEmpty() && view != null;
    }
}
