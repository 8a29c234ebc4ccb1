package com.ixvolio.mallsdk.common.event

/**
 * 录屏服务启动事件
 */
class ScreenRecorderServiceStartEvent
