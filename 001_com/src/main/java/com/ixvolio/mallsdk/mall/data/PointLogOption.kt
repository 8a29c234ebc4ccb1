/*
 * Groups three optional strings, and each defaults to null when omitted.
 */
package com.ixvolio.mallsdk.mall.data

data class PointLogOption(
    val roomid: String? = null,
    val bannerid: String? = null,
    val choose: String? = null // 选择项
)
