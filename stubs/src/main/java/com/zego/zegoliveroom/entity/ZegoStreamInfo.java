/*
 * Stand-in for the ZEGO LiveRoom SDK (com.zego.zegoliveroom), which no registry serves. Only the members the SDK calls.
 */
package com.zego.zegoliveroom.entity;

/** A stream in a room. */
public class ZegoStreamInfo {
    public String streamID;
}
