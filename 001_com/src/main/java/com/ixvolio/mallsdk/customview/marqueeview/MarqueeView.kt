/*
 * A ViewFlipper that builds one white single-line TextView per string and fades between them on
 * the flipper's timer. startWithList stops flipping and drops the old children before adding new
 * ones. It starts flipping only when there is more than one child. Each child's click passes its
 * position and view to the listener set on this view.
 */
package com.ixvolio.mallsdk.customview.marqueeview

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.ViewFlipper

/**
 * Shows one line of text at a time; with several it fades to the next every 3 s, in a loop.
 * Lines are white, for the live room's dark background.
 */
class MarqueeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewFlipper(context, attrs) {

    interface OnItemClickListener {
        fun onItemClick(position: Int, textView: TextView)
    }

    private var onItemClickListener: OnItemClickListener? = null

    init {
        // 3000 ms between flips.
        flipInterval = 3000
        inAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
        outAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun startWithText(text: String) {
        startWithList(listOf(text))
    }

    /**
     * Replaces what is shown; flipping runs only with more than one line.
     */
    fun startWithList(list: List<String>) {
        // Flipping is stopped before the children are removed, so the timer does not flip while
        // they change.
        stopFlipping()
        removeAllViews()
        list.forEachIndexed { position, text ->
            val textView = TextView(context).apply {
                this.text = text
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.CENTER_VERTICAL
                setTextColor(Color.WHITE)
                textSize = 14f
            }
            // The listener is read at click time, so one set after startWithList still receives
            // clicks.
            textView.setOnClickListener { onItemClickListener?.onItemClick(position, textView) }
            addView(textView)
        }
        // A single line stays still, and an empty list shows nothing.
        if (list.size > 1) {
            startFlipping()
        }
    }
}
