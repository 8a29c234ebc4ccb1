/*
 * Stand-in for the ZEGO LiveRoom SDK (com.zego.zegoliveroom), which no registry serves. Only the members the SDK calls.
 */
package com.zego.zegoliveroom.entity;

/** A room message as the IM callback hands it over. */
public class ZegoRoomMessage {
    public String fromUserID;
    public int messageCategory;
    public String content;
}
