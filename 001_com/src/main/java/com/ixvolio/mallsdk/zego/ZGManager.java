/*
 * Eagerly builds a single engine when the class loads. Every caller of api() gets that same
 * instance, including ZGBaseHelper's init and uninit.
 */
package com.ixvolio.mallsdk.zego;

import com.zego.zegoliveroom.ZegoLiveRoom;

/**
 * Holds the one ZegoLiveRoom engine that the whole SDK shares.
 */
public class ZGManager {

    private static final ZGManager INSTANCE = new ZGManager();

    private final ZegoLiveRoom zegoLiveRoom = new ZegoLiveRoom();

    public static ZGManager sharedInstance() {
        return INSTANCE;
    }

    public ZegoLiveRoom api() {
        return zegoLiveRoom;
    }
}
