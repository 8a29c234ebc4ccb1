/*
 * Ties the button's opacity to its enabled state. Every setEnabled call sets alpha to 1 when
 * enabled and 0.5 when disabled, overwriting any alpha set elsewhere.
 */
package com.ixvolio.mallsdk.customview.button

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text button whose look follows its state: disabled (e.g. "已预约") shows at half opacity.
 */
class StateButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alpha = if (enabled) 1f else 0.5f
    }
}
