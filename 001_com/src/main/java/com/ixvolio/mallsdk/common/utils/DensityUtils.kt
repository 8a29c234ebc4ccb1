/*
 * Converts dp values to whole pixels.
 */
package com.ixvolio.mallsdk.common.utils

import android.content.Context

class DensityUtils {

    // Java callers reach it as DensityUtils.Companion.dp2px(...).
    companion object {
        /** dp to px, rounded to the nearest pixel. */
        fun dp2px(context: Context, dp: Float): Int {
            // E.g. 10 dp at density 2.75: 27.5 + 0.5 = 28.0, truncated to 28.
            return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
        }
    }
}
