/*
 * Stand-in for the ZEGO LiveRoom SDK (com.zego.zegoliveroom), which no registry serves. Only the members the SDK calls.
 */
package com.zego.zegoliveroom.entity;

/** A big-room message (chat, likes) as the IM callback hands it over. */
public class ZegoBigRoomMessage {
    public String fromUserID;
    public String fromUserName;
    public int messageCategory;
    public String content;
}
