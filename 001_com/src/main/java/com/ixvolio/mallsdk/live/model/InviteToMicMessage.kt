package com.ixvolio.mallsdk.live.model

/**
 * 邀请拼播消息
 */
class InviteToMicMessage : RoomMessage(MessageType.INVITE_TO_MIC)
