/*
 * A TextView whose setDefaultColor replaces the background with a filled rounded rectangle.
 */
package com.ixvolio.mallsdk.common.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView

/**
 * A dialog button drawn on a rounded background of its own colour.
 */
class ButtonBgUi @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Replaces the background with a rounded rectangle of this colour.
     */
    fun setDefaultColor(@ColorInt color: Int) {
        background = GradientDrawable().apply {
            // The 4 dp corners are converted with the view's density. Each call builds a new
            // drawable and drops any background set in XML or by earlier calls.
            cornerRadius = 4 * resources.displayMetrics.density
            setColor(color)
        }
    }
}
