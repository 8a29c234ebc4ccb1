package com.ixvolio.mallsdk.customview.inputbar

/**
 * A quick reply offered above the input; choosing it puts content into the input.
 */
data class QuickReplyTag(val content: String?)
