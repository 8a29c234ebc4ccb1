package com.ixvolio.mallsdk.common.event

/**
 * 直播推流关闭事件
 */
class LivePublishCloseEvent
