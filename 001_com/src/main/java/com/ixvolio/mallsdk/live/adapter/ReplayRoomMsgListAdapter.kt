/*
 * Shows live-room messages in a RecyclerView and uses each message's MessageType ordinal as its
 * view type. Chat messages get an inflated layout with the sender's nick colored ahead of white
 * content. Every other type gets a plain white TextView built in code. setMsgList swaps in a whole
 * new list and redraws everything, and each bind sets a right margin on the row.
 */
package com.ixvolio.mallsdk.live.adapter

import android.content.Context
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.utils.getDp
import com.ixvolio.mallsdk.common.utils.span.TextSpanBuilder
import com.ixvolio.mallsdk.live.model.ChatMsg
import com.ixvolio.mallsdk.live.model.MessageType
import com.ixvolio.mallsdk.live.model.RoomMessage

class ReplayRoomMsgListAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * Computed once in the companion and shared by all rows as their right margin.
         */
        private val defaultMarginEnd = getDp(25)
        private fun generateDefaultTextView(context: Context): TextView {
            return TextView(context).apply {
                setTextSize(14f)
                setTextColor(Color.WHITE)
                setBackgroundResource(R.drawable.bg_room_msg)
            }
        }
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Starts empty, so the adapter reports zero items before the first setMsgList call.
     */
    private var msgList: List<RoomMessage> = emptyList()

    open class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var contentView: TextView
    }

    class ChatViewHolder(itemView: View) : DefaultViewHolder(itemView)

    /**
     * A null list is ignored and the current messages stay; any other list replaces the current
     * one and triggers a full refresh.
     */
    fun setMsgList(msgList: List<RoomMessage>?) {
        msgList?.let {
            this.msgList = msgList
            notifyDataSetChanged()
        }
    }

    fun getMsgList(): List<RoomMessage> {
        return msgList
    }

    /**
     * The id is the message timestamp, so two messages with the same timestamp share an id.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position).timestamp
    }

    private fun getItem(position: Int): RoomMessage {
        return msgList[position]
    }

    override fun getItemCount(): Int {
        return msgList.size
    }

    /**
     * onCreateViewHolder indexes MessageType.values() with this ordinal to recover the type.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        when (MessageType.values()[type]) {
            MessageType.CHAT -> {
                val itemView = inflater.inflate(R.layout.item_room_chat, parent, false)
                return ChatViewHolder(itemView).apply {
                    contentView = itemView.findViewById(R.id.content)
                }
            }

            else -> {
                // Non-chat rows are a bare TextView with no layout params yet, which
                // onBindViewHolder supplies; LinkMovementMethod lets links in the content respond
                // to taps.
                val contentView = generateDefaultTextView(context)
                contentView.movementMethod = LinkMovementMethod.getInstance()
                return DefaultViewHolder(contentView).apply {
                    this.contentView = contentView
                }
            }
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val marginEnd = defaultMarginEnd
        val item = getItem(position)
        if (viewHolder is ChatViewHolder) {
            // The cast assumes every CHAT-typed message is a ChatMsg.
            val chatMsg = item as ChatMsg
            val nick = chatMsg.nick
            val userName = "$nick: "
            val msg = chatMsg.content.toString()
            // The nick plus ": " is colored with color_74dcff and the content is white, so nick
            // "a" with content "hi" reads "a: hi".
            val builder =
                TextSpanBuilder.create("").append(userName).foregroundColor(context.resources.getColor(R.color.color_74dcff)).append(msg).foregroundColor(Color.WHITE)
            viewHolder.contentView.text = builder.build()
            viewHolder.contentView.movementMethod = LinkMovementMethod.getInstance()
        } else if (viewHolder is DefaultViewHolder) {
            viewHolder.contentView.text = item.content
        }
        // An inflated row already has params from its parent, and those are edited in place. The
        // generated TextView has none, so wrap-content MarginLayoutParams carrying the margin are
        // attached instead.
        viewHolder.itemView.run {
            if (layoutParams != null) {
                val layoutParams =
                    viewHolder.itemView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.rightMargin = marginEnd
            } else {
                viewHolder.itemView.layoutParams =
                    ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).also { it.rightMargin = marginEnd }
            }
        }
    }

}
