/*
 * Wraps one Int type code, which is zero when the caller omits it.
 */
package com.ixvolio.mallsdk.mall.data

data class StatusBarTextTypeBean(
        val type: Int = 0,
)
