/*
 * Stand-in for the ZEGO LiveRoom SDK (com.zego.zegoliveroom), which no registry serves. Only the members the SDK calls.
 */
package com.zego.zegoliveroom.entity;

/** A user joining or leaving, pushed by the IM callback; the SDK reads none of it. */
public class ZegoUserState {
}
