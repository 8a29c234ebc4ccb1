/*
 * A placeholder that only inflates item_empty_empty and does nothing on init or bind.
 */
package com.ixvolio.mallsdk.customview.rv

import android.view.View
import com.ixvolio.mallsdk.R

class EmptyEmpty : BaseListAdapter.EmptyCallback {
    override val layoutRes: Int = R.layout.item_empty_empty

    override fun onInit(itemView: View) {

    }

    override fun onData(emptyItem: EmptyItem) {

    }
}
