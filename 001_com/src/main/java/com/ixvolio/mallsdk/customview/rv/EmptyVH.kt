/*
 * A placeholder holder that inflates the callback's layout without attaching it to the parent. It
 * runs onInit once at construction and forwards each bind's state to onData.
 */
package com.ixvolio.mallsdk.customview.rv

import android.view.LayoutInflater
import android.view.ViewGroup

class EmptyVH(parent: ViewGroup, private val emptyCallback: BaseListAdapter.EmptyCallback) :
    BaseVH(LayoutInflater.from(parent.context).inflate(emptyCallback.layoutRes, parent, false)) {
    fun setData(emptyItem: EmptyItem) {
        emptyCallback.onData(emptyItem)
    }

    init {
        emptyCallback.onInit(itemView)
    }
}
