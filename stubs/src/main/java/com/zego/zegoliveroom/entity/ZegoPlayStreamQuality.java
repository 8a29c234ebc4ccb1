/*
 * Stand-in for the ZEGO LiveRoom SDK (com.zego.zegoliveroom), which no registry serves. Only the members the SDK calls.
 */
package com.zego.zegoliveroom.entity;

/** One quality report of a playing stream: decoded video frame rate and video bit rate. */
public class ZegoPlayStreamQuality {
    public double vdjFps;
    public double vkbps;
}
