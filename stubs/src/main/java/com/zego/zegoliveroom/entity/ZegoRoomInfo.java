/*
 * Stand-in for the ZEGO LiveRoom SDK (com.zego.zegoliveroom), which no registry serves. Only the members the SDK calls.
 */
package com.zego.zegoliveroom.entity;

/** Room details pushed by the room callback; the SDK reads none of them. */
public class ZegoRoomInfo {
}
