/*
 * Carries three nullable strings with no defaults, so every caller must pass all three, even if
 * null.
 */
package com.ixvolio.mallsdk.mall.data

data class OpenLivePopupBean(
    val liveSessionId: String?,
    val status: String?,
    val goodsId: String?
)
