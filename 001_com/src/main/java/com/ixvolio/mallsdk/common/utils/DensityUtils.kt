package com.ixvolio.mallsdk.common.utils

import android.content.Context

class DensityUtils {

    companion object {
        /**
         * dp to whole pixels, rounded to the nearest.
         */
        fun dp2px(context: Context, dpValue: Float): Int =
            (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
