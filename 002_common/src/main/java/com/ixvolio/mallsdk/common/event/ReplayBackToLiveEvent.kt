/*
 * Wraps a single read-only room id string in an event object with no behavior.
 */
package com.ixvolio.mallsdk.common.event

class ReplayBackToLiveEvent(val roomId: String)
