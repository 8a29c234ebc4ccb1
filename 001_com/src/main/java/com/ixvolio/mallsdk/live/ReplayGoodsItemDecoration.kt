/*
 * Gives every card after the first an 8 dp left offset, so gaps fall only between cards; position
 * 0 and an unplaced view at -1 get none.
 */
package com.ixvolio.mallsdk.live

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixvolio.mallsdk.common.utils.dp

/**
 * The gap between the cards of the replay's goods strip.
 */
class ReplayGoodsItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = 8.dp
        }
    }
}
