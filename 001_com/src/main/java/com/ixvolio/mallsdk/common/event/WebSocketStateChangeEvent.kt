/*
 * Event carrying one immutable Boolean, connected, and nothing more.
 */
package com.ixvolio.mallsdk.common.event

class WebSocketStateChangeEvent(val connected: Boolean)
