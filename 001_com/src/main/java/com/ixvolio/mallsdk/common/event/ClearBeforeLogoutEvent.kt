package com.ixvolio.mallsdk.common.event

/**
 * 退出登录前事件
 */
class ClearBeforeLogoutEvent
