package com.ixvolio.mallsdk.live.manage

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvolio.mallsdk.common.utils.gone
import com.ixvolio.mallsdk.common.utils.visible
import com.ixvolio.mallsdk.live.ReplayViewModel
import com.ixvolio.mallsdk.live.adapter.ReplayRoomMsgListAdapter
import com.ixvolio.mallsdk.live.listener.RoomMsgListListener

/**
 * The replay's chat list: shows the chat worker's lines, follows new ones while the list is at its end; scrolled
 * back, a new line shows msgListBtn instead, which brings the list to the end.
 */
class ReplayRoomMsgManager(
    private val msgList: RecyclerView,
    private val msgListBtn: TextView,
    viewModel: ReplayViewModel
) : RoomMsgListListener {

    private val adapter = ReplayRoomMsgListAdapter(msgList.context)

    init {
        msgList.layoutManager = LinearLayoutManager(msgList.context).also { it.stackFromEnd = true }
        adapter.setMsgList(viewModel.roomMsgWorker.getMsgList())
        msgList.adapter = adapter
        msgListBtn.setOnClickListener { scrollToEnd() }
        msgList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!recyclerView.canScrollVertically(1)) {
                    msgListBtn.gone()
                }
            }
        })
    }

    private fun scrollToEnd() {
        msgListBtn.gone()
        if (adapter.itemCount > 0) {
            msgList.scrollToPosition(adapter.itemCount - 1)
        }
    }

    override fun onReset() {
        adapter.notifyDataSetChanged()
        msgListBtn.gone()
    }

    override fun onAddMessage(self: Boolean) {
        // Read before the insert: whether the reader is at the end of the list.
        val atEnd = !msgList.canScrollVertically(1)
        adapter.notifyItemInserted(adapter.itemCount - 1)
        if (self || atEnd) {
            scrollToEnd()
        } else {
            msgListBtn.visible()
        }
    }

    override fun onRemoveMessage(position: Int) {
        adapter.notifyItemRemoved(position)
    }
}
