/*
 * Event carrying one immutable Int, tabId, and no other state.
 */
package com.ixvolio.mallsdk.common.event

class HomePageIndexEvent(val tabId: Int)
