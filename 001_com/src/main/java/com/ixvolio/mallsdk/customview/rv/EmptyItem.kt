/*
 * Pairs an optional custom tip with a state type. The shared constants carry no tip, so the type's
 * own text is shown.
 */
package com.ixvolio.mallsdk.customview.rv

data class EmptyItem(val tips: String?, val type: EmptyType) {
    companion object {
        val LOADING: EmptyItem = EmptyItem(null, EmptyType.LOADING)
        val EMPTY: EmptyItem = EmptyItem(null, EmptyType.EMPTY)
        val FAIL: EmptyItem = EmptyItem(null, EmptyType.FAIL)
    }
}
