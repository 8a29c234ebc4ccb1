/*
 * Binds a RecyclerView to the chat worker's list and turns the worker's RoomMsgListListener calls
 * into adapter notifications. The primary constructor takes any adapter, so the replay can pass
 * its own; the public one builds a RoomMsgListAdapter for the live room. A jump button appears
 * when a line arrives out of view and hides whenever the list reaches its end.
 */
package com.ixvolio.mallsdk.live.manage

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvolio.mallsdk.common.utils.gone
import com.ixvolio.mallsdk.common.utils.visible
import com.ixvolio.mallsdk.live.LivePlayViewModel
import com.ixvolio.mallsdk.live.adapter.RoomMsgListAdapter
import com.ixvolio.mallsdk.live.listener.RoomMsgListListener

/**
 * Shows the room's chat: the list is the worker's own display list, which the worker changes before it calls here.
 * New lines scroll into view when the list is at its end or the line is the viewer's own; otherwise msgListBtn offers
 * a jump to the newest line. The replay's chat list is the same over its own adapter.
 */
open class RoomMsgManager protected constructor(
    private val msgList: RecyclerView,
    private val msgListBtn: TextView,
    private val adapter: RecyclerView.Adapter<*>
) : RoomMsgListListener {

    /**
     * The adapter is handed whatever getMsgList returns; the worker's later changes reach the
     * screen only through the listener calls below.
     */
    constructor(msgList: RecyclerView, msgListBtn: TextView, viewModel: LivePlayViewModel) : this(msgList, msgListBtn,
        RoomMsgListAdapter(msgList.context, viewModel).apply { setMsgList(viewModel.roomMsgWorker.getMsgList()) })

    init {
        // stackFromEnd keeps a short chat pinned to the bottom of the list instead of the top.
        msgList.layoutManager = LinearLayoutManager(msgList.context).apply { stackFromEnd = true }
        msgList.adapter = adapter
        // Hides the jump button once the user scrolls down to the newest line by hand.
        msgList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (isAtEnd()) msgListBtn.gone()
            }
        })
        msgListBtn.setOnClickListener {
            scrollToEnd()
        }
        // Hidden at start; it appears only when a line arrives while the user is scrolled up.
        msgListBtn.gone()
    }

    override fun onReset() {
        // A reset may change any number of lines, so the whole list is rebound and nothing is left
        // to jump to.
        adapter.notifyDataSetChanged()
        msgListBtn.gone()
    }

    override fun onAddMessage(self: Boolean) {
        // Read before the insert: the new line is below what was visible.
        val atEnd = isAtEnd()
        // Assumes the line was appended: with 5 items after the add, position 4 is the new one.
        adapter.notifyItemInserted(adapter.itemCount - 1)
        if (self || atEnd) {
            scrollToEnd()
        } else {
            msgListBtn.visible()
        }
    }

    override fun onRemoveMessage(position: Int) {
        // position is the index the line had before removal; the button is left as it was.
        adapter.notifyItemRemoved(position)
    }

    /**
     * True when the list cannot scroll further down, which includes an empty list or one shorter
     * than its view.
     */
    private fun isAtEnd(): Boolean = !msgList.canScrollVertically(1)

    private fun scrollToEnd() {
        // Skipped on an empty list, where itemCount - 1 would be -1.
        if (adapter.itemCount > 0) msgList.scrollToPosition(adapter.itemCount - 1)
        msgListBtn.gone()
    }
}
