/*
 * Collects text in one SpannableStringBuilder and tracks where the latest part starts, so a style
 * call covers from that start to the current end. Calls chain on the same instance, and build
 * returns that same builder, not a copy.
 */
package com.ixvolio.mallsdk.common.utils.span

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorInt

/**
 * Builds styled text part by part; a style call applies to the part appended last.
 */
class TextSpanBuilder private constructor(text: CharSequence) {

    private val builder = SpannableStringBuilder(text)

    /**
     * Start of the part appended last; the text given to create is the first part.
     */
    private var partStart = 0

    companion object {
        fun create(text: CharSequence): TextSpanBuilder = TextSpanBuilder(text)
    }

    fun append(text: CharSequence): TextSpanBuilder {
        // The start is recorded before appending: after create("Price ") and append("9"),
        // partStart is 6, so a following color covers only "9".
        partStart = builder.length
        builder.append(text)
        return this
    }

    fun foregroundColor(@ColorInt color: Int): TextSpanBuilder {
        // Exclusive on both ends, so text appended later does not take on this color.
        builder.setSpan(ForegroundColorSpan(color), partStart, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun build(): SpannableStringBuilder = builder
}
