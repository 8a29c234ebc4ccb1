/*
 * Event carrying one immutable Boolean, foreground, and nothing else.
 */
package com.ixvolio.mallsdk.common.event

class AppVisibleStateChangeEvent(val foreground: Boolean)
