/*
 * Fills the replay room's header and view-model state each time new room info arrives. The viewer
 * count, like count and the two stickers go into ReplayViewModel's LiveData, while the icon, name,
 * site and assistant button are set directly on the activity's views. A non-empty notice is handed
 * to NoticeMessageView through EventBus, and the grass-skills panel opens once per activity, with
 * a timed close.
 */
package com.ixvolio.mallsdk.live

import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.utils.glide.CircleImageDrawable
import com.ixvolio.mallsdk.common.utils.postDelayMainExecute
import com.ixvolio.mallsdk.common.utils.visible
import com.ixvolio.mallsdk.live.model.ReplayRoomInfo
import com.ixvolio.mallsdk.live.view.NoticeMessageView
import org.greenrobot.eventbus.EventBus

/**
 * 回放房间信息 Observer (the replay's; live/manage/RoomInfoObserver is the live room's)
 */
class RoomInfoObserver(private val viewModel: ReplayViewModel, private val activity: ReplayActivity) :
    Observer<ReplayRoomInfo?> {

    override fun onChanged(roomInfo: ReplayRoomInfo?) {
        // A null value leaves every view as it is.
        roomInfo ?: return
        // The replay counts who has watched it, shown as "N人看过".
        viewModel.onlineCount.value = roomInfo.viewsCount
        // Shown while the icon loads; the loaded icon is cropped to a circle to match it.
        val placeHolder = CircleImageDrawable(
            BitmapFactory.decodeResource(activity.resources, R.drawable.ic_default_placeholder)
        )
        val roomImg = activity.findViewById<ImageView>(R.id.live_room_img)
        Glide.with(roomImg)
            .load(roomInfo.roomIcon)
            .placeholder(placeHolder)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(roomImg)
        activity.findViewById<TextView>(R.id.room_name_tv).text = roomInfo.roomName.toString()
        // Key "0" is the top sticker and "1" the bottom one.
        if (!roomInfo.decalsInfoMap.isNullOrEmpty()) {
            viewModel.topStickerItem.value = roomInfo.decalsInfoMap?.get("0")
            viewModel.bottomStickerItem.value = roomInfo.decalsInfoMap?.get("1")
        }
        // A null or empty site leaves the view's text as it was; otherwise the site is followed by
        // " | ".
        if (!roomInfo.liveSite.isNullOrEmpty()) {
            activity.findViewById<TextView>(R.id.live_site_tv).text = "${roomInfo.liveSite} | "
        }
        // 点赞数
        viewModel.likeNum.value = roomInfo.likeNum
        roomInfo.noticeMsg?.let { msg ->
            if (msg.isNotEmpty()) {
                // Posted through the view's queue, so the event goes out on a later main-thread
                // pass rather than inside this callback.
                activity.findViewById<NoticeMessageView>(R.id.notice_message_view).post {
                    EventBus.getDefault().post(NoticeMessageView.NoticeMessageEvent(msg))
                }
            }
        }
        // 开启自动答疑
        if (roomInfo.hasLiveQa) {
            // The button is only ever shown here; later room info without hasLiveQa does not hide
            // it.
            activity.findViewById<ImageView>(R.id.assistant_iv).visible()
        }
        // The strategy opens by itself once, for 5 s, unless closed before.
        if (activity.isFirstShowGrassSkillsPopup) {
            // Cleared before showing, so later room-info updates, which run this method again,
            // don't reopen the panel.
            activity.isFirstShowGrassSkillsPopup = false
            activity.showGrassSkills()
            postDelayMainExecute(5000L) {
                // Hides the panel after 5000 ms only if it is still visible, so a panel the user
                // has already closed is left alone.
                if (activity.findViewById<View>(R.id.grass_skills_ly).visibility == View.VISIBLE) {
                    activity.hideGrassSkills()
                }
            }
        }
    }
}
