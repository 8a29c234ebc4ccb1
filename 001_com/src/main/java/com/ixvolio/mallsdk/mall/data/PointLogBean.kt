package com.ixvolio.mallsdk.mall.data

/**
 * Both fields are non-null with no defaults, so each instance carries an event name and an action.
 */
data class PointLogBean(
    val eventName: String,
    val action: String
)
