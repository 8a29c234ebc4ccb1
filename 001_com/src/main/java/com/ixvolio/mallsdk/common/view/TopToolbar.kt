/*
 * A FrameLayout that holds one black 17sp TextView, centered both ways, whose text setMiddleTitle
 * sets.
 */
package com.ixvolio.mallsdk.common.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A screen's title bar: the title in the middle.
 */
class TopToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val middleTitle = TextView(context).apply {
        setTextColor(Color.BLACK)
        textSize = 17f
    }

    init {
        // CENTER gravity in the frame's params keeps the title centered whatever its width and the
        // bar's size.
        addView(middleTitle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setMiddleTitle(title: String) {
        middleTitle.text = title
    }
}
