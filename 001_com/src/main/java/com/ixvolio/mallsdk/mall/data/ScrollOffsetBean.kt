/*
 * Wraps one required Float offsetY value that has no default.
 */
package com.ixvolio.mallsdk.mall.data

data class ScrollOffsetBean(
    val offsetY: Float
)
