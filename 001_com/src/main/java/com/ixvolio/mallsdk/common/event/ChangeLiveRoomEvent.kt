/*
 * Event carrying a single immutable roomId string and no behaviour.
 */
package com.ixvolio.mallsdk.common.event

class ChangeLiveRoomEvent(val roomId: String)
