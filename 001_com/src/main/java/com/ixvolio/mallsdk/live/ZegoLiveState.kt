package com.ixvolio.mallsdk.live

/**
 * Most steps have a start, a success and an error state. Play also has a finish state.
 */
enum class ZegoLiveState { // 登录房间
    ZEGO_LOGIN_ROOM,

    // 登录房间成功
    ZEGO_LOGIN_ROOM_SUCCESS,

    // 登录房间失败
    ZEGO_LOGIN_ROOM_ERROR,

    // 开始推流
    ZEGO_PUBLISH,

    // 推流成功
    ZEGO_PUBLISH_SUCCESS,

    // 推流失败
    ZEGO_PUBLISH_ERROR,

    // 拉流
    ZEGO_PLAY,

    // 拉流成功
    ZEGO_PLAY_SUCCESS,

    // 拉流成功
    ZEGO_PLAY_SUCCESS_REAL,

    // 拉流失败
    ZEGO_PLAY_ERROR,

    // 流结束
    ZEGO_PLAY_FINISH,

    // 登出
    ZEGO_LOGOUT,

    // 登出成功
    ZEGO_LOGOUT_SUCCESS,

    // 登出失败
    ZEGO_LOGOUT_ERROR
}
