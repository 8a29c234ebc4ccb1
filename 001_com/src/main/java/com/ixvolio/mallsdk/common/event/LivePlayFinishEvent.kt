package com.ixvolio.mallsdk.common.event

/**
 * 直播结束事件
 */
class LivePlayFinishEvent
