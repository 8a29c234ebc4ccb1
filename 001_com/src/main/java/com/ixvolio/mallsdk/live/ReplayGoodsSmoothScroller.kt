/*
 * Smooth scroller that centres the target card instead of aligning it to an edge, and sets its
 * speed at 50 ms per inch of screen.
 */
package com.ixvolio.mallsdk.live

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Scrolls the replay's goods strip so the chosen card ends up in the middle of the list, a little slower than the
 * default scroll.
 */
class ReplayGoodsSmoothScroller(recyclerView: RecyclerView?, context: Context?) :
    LinearSmoothScroller(context ?: recyclerView?.context) {

    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
        // Centre of the box minus centre of the view: a box of 0..1000 and a view of 100..300 give
        // 500 - 200 = 300 px. snapPreference is ignored.
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
    }

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        // At 480 dpi this is 50 / 480 ≈ 0.104 ms per pixel.
        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
    }

    companion object {
        private const val MILLISECONDS_PER_INCH = 50f
    }
}
