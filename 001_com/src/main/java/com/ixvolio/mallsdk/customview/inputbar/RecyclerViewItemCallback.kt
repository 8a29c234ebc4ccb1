/*
 * Click hooks for list items; each has an empty default body, so implementers override only the
 * ones they use.
 */
package com.ixvolio.mallsdk.customview.inputbar

import android.view.View

interface RecyclerViewItemCallback<T> {
    fun onItemClick(v: View, item: T) {}
    fun onItemLongClick(v: View, item: T) {}
    fun onItemButtonClick(v: View, item: T, buttonType: Int = 0) {}
    fun onItemReplyClick(v: View, item: T) {}
    fun onItemClickWithPostion(v: View, item: T, position: Int) {}
}
