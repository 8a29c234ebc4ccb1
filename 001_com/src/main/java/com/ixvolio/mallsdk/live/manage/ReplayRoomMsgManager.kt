package com.ixvolio.mallsdk.live.manage

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvolio.mallsdk.live.ReplayViewModel
import com.ixvolio.mallsdk.live.adapter.ReplayRoomMsgListAdapter

/**
 * The replay's chat list: the live room's, over the replay's adapter and the replay's chat worker.
 */
class ReplayRoomMsgManager(msgList: RecyclerView, msgListBtn: TextView, viewModel: ReplayViewModel) :
    RoomMsgManager(msgList, msgListBtn,
        ReplayRoomMsgListAdapter(msgList.context).apply { setMsgList(viewModel.roomMsgWorker.getMsgList()) })
