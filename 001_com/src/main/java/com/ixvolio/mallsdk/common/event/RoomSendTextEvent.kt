package com.ixvolio.mallsdk.common.event

/**
 * 发送文本消息事件
 */
class RoomSendTextEvent(val text: String)
