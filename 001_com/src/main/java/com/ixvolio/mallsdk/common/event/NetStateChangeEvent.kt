/*
 * Event carrying one immutable Boolean, netEnable, with no other state.
 */
package com.ixvolio.mallsdk.common.event

class NetStateChangeEvent(val netEnable: Boolean)
