/*
 * Marker event with no fields or behaviour; its type is the signal.
 */
package com.ixvolio.mallsdk.common.event

class HongbaoResultPopupShowEvent
