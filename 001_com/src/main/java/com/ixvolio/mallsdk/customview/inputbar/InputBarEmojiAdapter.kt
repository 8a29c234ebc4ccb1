/*
 * Shows a list of strings in a RecyclerView, one per row, where each row shows its string as text,
 * or a backspace image instead when the entry is exactly "x". The list starts empty and is
 * replaced as a whole through setEmojis, which redraws every row. A tap on either view sends the
 * row's string to the callback, so the receiver tells backspace from an emoji by the "x" value.
 */
package com.ixvolio.mallsdk.customview.inputbar

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvolio.mallsdk.R

class InputBarEmojiAdapter(context: Context,val callback: RecyclerViewItemCallback<String>) : RecyclerView.Adapter<InputBarEmojiAdapter.EmojiViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var emojis: List<String> = listOf()

    inner class EmojiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val emojiView = itemView.findViewById<TextView>(R.id.emojiText)
        val backSpace = itemView.findViewById<ImageView>(R.id.backspace)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiViewHolder {
        val view = inflater.inflate(R.layout.emoji_layout, parent, false)
        return EmojiViewHolder(view)
    }

    override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {
        val emoji = emojis[position]
        holder.emojiView.text = emoji
        holder.emojiView.setOnClickListener {
            callback.onItemClick(holder.itemView,emojis[position])
        }
        // Both views get their visibility on every bind because holders are recycled, and a reused
        // row would otherwise keep the previous row's text or icon.
        holder.emojiView.visibility = if (emoji == "x") View.GONE else View.VISIBLE
        holder.backSpace.setOnClickListener {
            callback.onItemClick(holder.itemView,emojis[position])
        }
        holder.backSpace.visibility = if (emoji == "x") View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int = emojis.size

    @SuppressLint("NotifyDataSetChanged")
    internal fun setEmojis(emojis: List<String>) {
        this.emojis = emojis
        // The whole list is redrawn, since no difference between the old and new lists is worked
        // out.
        notifyDataSetChanged()
    }
}
