/*
 * Supplies TagLayout with one inflated text view per quick reply. addTags only appends to the
 * list, so the layout shows new tags only once it gets the adapter again through setAdapter.
 */
package com.ixvolio.mallsdk.customview.inputbar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.customview.TagLayout

/**
 * One text tag per quick reply, in the order added.
 */
class QuickReplyTagAdapter(context: Context) : TagLayout.TagAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val tags = mutableListOf<QuickReplyTag>()

    fun addTags(tags: List<QuickReplyTag>) {
        this.tags.addAll(tags)
    }

    override fun getCount(): Int = tags.size

    override fun getView(parent: ViewGroup, position: Int): View {
        // Inflated with the parent for its layout params but not attached, since TagLayout adds it
        // itself.
        val view = inflater.inflate(R.layout.item_quick_reply_tag, parent, false) as TextView
        // A null content becomes an empty string.
        view.text = tags[position].content ?: ""
        return view
    }
}
