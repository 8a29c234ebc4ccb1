/*
 * Carries a single notice text, which may be null.
 */
package com.ixvolio.mallsdk.live.model

data class NoticeMessage(
    var noticeMsg: String?
)
