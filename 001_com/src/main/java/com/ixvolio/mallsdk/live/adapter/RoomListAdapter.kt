/*
 * Shows each RoomInfo as an item_room row, setting the room name and loading roomIcon into the
 * avatar through GlideUtils with the default placeholder. The adapter is built without data, so
 * rows appear only once data is supplied later.
 */
package com.ixvolio.mallsdk.live.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.utils.glide.GlideUtils
import com.ixvolio.mallsdk.live.model.RoomInfo

class RoomListAdapter : BaseQuickAdapter<RoomInfo, BaseViewHolder>(R.layout.item_room) {

    override fun convert(holder: BaseViewHolder, item: RoomInfo) {
        holder.getView<TextView>(R.id.room_name_tv).text = item.roomName
        val avatarHeadImg = holder.getView<ImageView>(R.id.room_avatar_img)
        GlideUtils.load(avatarHeadImg, item.roomIcon, R.drawable.ic_default_placeholder, 5f)
    }

}
