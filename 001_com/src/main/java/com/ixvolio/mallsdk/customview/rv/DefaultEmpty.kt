/*
 * The default placeholder inflates item_empty and caches its tips text view in onInit. On each
 * bind it shows the state's own tips text.
 */
package com.ixvolio.mallsdk.customview.rv

import android.view.View
import android.widget.TextView
import com.ixvolio.mallsdk.R

class DefaultEmpty : BaseListAdapter.EmptyCallback {

    override val layoutRes: Int = R.layout.item_empty

    private lateinit var tipsText: TextView

    override fun onInit(itemView: View) {
        tipsText = itemView.findViewById(R.id.tipsText)
    }

    override fun onData(emptyItem: EmptyItem) {
        // A custom tip takes precedence; when it is null, the type's default text is used.
        val tips = emptyItem.tips ?: emptyItem.type.tips
        tipsText.text = tips
        when (emptyItem.type) {
            EmptyType.LOADING -> {

            }
            EmptyType.EMPTY -> {

            }
            EmptyType.FAIL -> {

            }
            EmptyType.NET_ERROR -> {

            }
        }
    }
}
