/*
 * A process-wide holder around ZGManager's engine that records the user set on the engine and the
 * outcome of the last init. initZegoSDK changes the state only when the engine reports back, so
 * the state stays WaitInitState until then. unInitZegoSDK stops the engine and resets the state at
 * once. The user ID and name are kept here as well as given to the engine, so the getters answer
 * without asking the engine.
 */
package com.ixvolio.mallsdk.zego;

import android.app.Application;

import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;

/**
 * Starts and stops the shared engine and remembers who it runs as and how far it got.
 */
public class ZGBaseHelper {

    public enum ZGBaseState {
        WaitInitState,
        InitSuccessState,
        InitFailureState
    }

    private static final ZGBaseHelper INSTANCE = new ZGBaseHelper();

    private ZGBaseState zgBaseState = ZGBaseState.WaitInitState;

    /**
     * Empty until setSDKContextEx has run.
     */
    private String userID = "";

    private String userName = "";

    public static ZGBaseHelper sharedInstance() {
        return INSTANCE;
    }

    /**
     * Sets the user the engine runs as. The audio-message mode, SEI config and log size are the engine's options and
     * are kept at its defaults; the engine finds its context itself.
     */
    public void setSDKContextEx(String userID, String userName, Object controlAudioMsgMode, Object customSEIConfig,
                                long logFileSize, Application application) {
        // The fields and the engine's static user are set together, so getUserID always matches
        // the last user given to the engine.
        this.userID = userID;
        this.userName = userName;
        ZegoLiveRoom.setUser(userID, userName);
    }

    /**
     * The state follows the engine's answer; the caller's callback gets the same error code.
     */
    public void initZegoSDK(long appID, byte[] appSign, boolean testEnv, IZegoInitSDKCompletionCallback callback) {
        // errCode 0 gives InitSuccessState and any other code gives InitFailureState. A later init
        // overwrites the state when its own answer arrives.
        ZGManager.sharedInstance().api().initSDK(appID, appSign, errCode -> {
            zgBaseState = errCode == 0 ? ZGBaseState.InitSuccessState : ZGBaseState.InitFailureState;
            if (callback != null) {
                callback.onInitSDK(errCode);
            }
        });
    }

    public void unInitZegoSDK() {
        ZGManager.sharedInstance().api().unInitSDK();
        // Set as soon as unInitSDK returns, with no callback awaited.
        zgBaseState = ZGBaseState.WaitInitState;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public ZGBaseState getZgBaseState() {
        return zgBaseState;
    }
}
