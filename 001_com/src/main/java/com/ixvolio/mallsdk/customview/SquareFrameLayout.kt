/*
 * Measures a square by passing one dimension's spec for both sides: the width in portrait and the
 * height in landscape. Any other orientation throws an AssertionError.
 */
package com.ixvolio.mallsdk.customview

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.widget.FrameLayout

open class SquareFrameLayout @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleRes: Int = 0
) : FrameLayout(context, attributeSet, defStyleRes) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val orientation = resources.configuration.orientation

        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                // The parent's height constraint is ignored here, so children may exceed it.
                super.onMeasure(widthMeasureSpec, widthMeasureSpec)
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                super.onMeasure(heightMeasureSpec, heightMeasureSpec)
            }
            else -> throw AssertionError("This should not be the case.")
        }
    }
}
