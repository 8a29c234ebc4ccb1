/*
 * Models one message shown in a live room and orders messages by priority, then by time. A message
 * the local user sent takes priority 1, and any other message takes its type's priority. The
 * companion helper colors the first match of a target string inside a message and can make that
 * match clickable.
 */
package com.ixvolio.mallsdk.live.model

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.ixvolio.mallsdk.common.MallContext

/**
 * 5 × 1000 = 5,000 milliseconds, that is, five seconds.
 */
const val NORMAL_TIMEOUT: Long = 5 * 1000

open class RoomMessage(val type: MessageType = MessageType.BASE) : Comparable<RoomMessage> {

    /**
     * 是否已超时
     */
    open fun timeout(): Boolean = false

    var self: Boolean = false

    var from: String = ""

    var role = 0

    var content: CharSequence = ""

    var timestamp: Long = 0

    /**
     * A message the local user sent (self = true) gets priority 1 whatever its type, so all of the
     * user's own messages rank equally.
     */
    fun priority(): Int = if (self) 1 else type.priority

    override operator fun compareTo(other: RoomMessage): Int {
        // Sorting is ascending, so a smaller priority number comes first, and equal priorities
        // fall back to the earlier timestamp. For example, a self message (1) against a message of
        // priority 3 gives −2, so the self message sorts first.
        val flag = priority() - other.priority()
        return if (flag != 0) {
            flag
        } else timestamp.compareTo(other.timestamp)
    }

    companion object {
        fun colorContent(
            source: CharSequence,
            target: String,
            @ColorRes color: Int,
            onClick: ((View) -> Unit)? = null
        ): CharSequence {
            // Without an app context no color can be resolved, so the text comes back unstyled.
            val context = MallContext.getContext() ?: return source
            // Only the first match is styled. An empty target matches at 0 and produces a
            // zero-length span.
            val index = source.indexOf(target)
            if (index < 0) {
                return source
            }
            val spanContent = SpannableString(source)
            val span = ForegroundColorSpan(ContextCompat.getColor(context, color))
            spanContent.setSpan(
                span,
                index,
                index + target.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            if (onClick != null) {
                val clickSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        onClick.invoke(widget)
                    }

                    // ClickableSpan normally draws link color with an underline; this keeps the
                    // chosen color and removes the underline so the clickable text looks the same
                    // as the colored text.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ContextCompat.getColor(context, color)
                        ds.isUnderlineText = false
                    }
                }
                spanContent.setSpan(
                    clickSpan,
                    index,
                    index + target.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            return spanContent
        }
    }
}
