/*
 * Fills the live room's header and related state once room info arrives. The info is stored on the
 * manager and then copied into view model live data: online count, session, stickers and like
 * count. It is also shown in views: the round icon, name, site, notice and assistant icon. A
 * session triggers loading its goods. If a follow coupon exists and has not been received, a popup
 * offering it is scheduled ten seconds later and appears only if the room is still displayed and
 * the user has not followed.
 */
package com.ixvolio.mallsdk.live.manage

import android.graphics.BitmapFactory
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
import com.ixvolio.mallsdk.customview.FollowAnimationButton
import com.ixvolio.mallsdk.live.dialog.FollowCouponPopup
import com.ixvolio.mallsdk.live.model.RoomInfo
import com.ixvolio.mallsdk.live.view.NoticeMessageView

/**
 * 房间信息 Observer
 *
 */

class RoomInfoObserver(private val manager: LiveRoomInteractManager) : Observer<RoomInfo?> {

    override fun onChanged(roomInfo: RoomInfo?) {
        // 房间信息拉取完毕
        manager.roomInfo = roomInfo
        // A null room info or a null count resets the online count to 0.
        manager.viewModel.onlineCount.value = manager.roomInfo?.onlineCount ?: 0
        val placeHolder = CircleImageDrawable(
            BitmapFactory.decodeResource(manager.activity.resources,
                R.drawable.ic_default_placeholder)
        )
        // The icon is cropped to a circle, and the decoded placeholder shows until the icon loads.
        Glide.with(manager.containerView.findViewById<ImageView>(R.id.live_room_img))
            .load(manager.roomInfo?.roomIcon)
            .placeholder(placeHolder)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(manager.containerView.findViewById<ImageView>(R.id.live_room_img))
        // A missing room name shows as empty.
        manager.containerView.findViewById<TextView>(R.id.room_name_tv).text =
            manager.roomInfo?.roomName ?: ""
        // 若存在场次,则远程拉取该场次商品
        if (manager.roomInfo?.sessionInfo != null) {
            // 保存场次信息
            manager.viewModel.sessionInfo.value =
                manager.roomInfo?.sessionInfo
            // 获取当前直播场次的商品
            manager.viewModel.fetchLiveSessionGoods()

        }
        // Keys "0" and "1" fill the top and bottom sticker slots. A missing key sets that slot to
        // null, and a null or empty map leaves both slots untouched.
        if (!manager.roomInfo?.decalsInfoMap.isNullOrEmpty()) {
            val topStickerItem = manager.roomInfo?.decalsInfoMap?.get("0")
            val bottomStickerItem = manager.roomInfo?.decalsInfoMap?.get("1")
            manager.viewModel.topStickerItem.value = topStickerItem
            manager.viewModel.bottomStickerItem.value = bottomStickerItem
        }
        // 获取直播地址
        if (!manager.roomInfo?.liveSite.isNullOrEmpty()) {
			// For example, a site "X" shows as "X | "; when there is no site, the text is left as
			// it was.
			manager.containerView.findViewById<TextView>(R.id.live_site_tv).text = "${manager.roomInfo?.liveSite} | "
        }
        // 获取直播点赞数
        manager.viewModel.likeNum.value = manager.roomInfo?.likeNum
        if (!manager.roomInfo?.noticeMsg.isNullOrEmpty()) {
			// Posting queues NoticeMessageRunnable on the view's message queue instead of running
			// it inline.
			manager.containerView.findViewById<NoticeMessageView>(R.id.notice_message_view).post(
                NoticeMessageRunnable(
					manager.roomInfo?.noticeMsg ?: ""
                )
            )
        }
        // 开启自动答疑
        if (manager.roomInfo?.hasLiveQa == true) {
			visible(manager.containerView.findViewById<ImageView>(R.id.assistant_iv))
        }

        if (manager.roomInfo?.followCoupon == null) {
            return;
        }
        if (manager.roomInfo?.followCoupon?.hasReceive == true){
            return;
        }
        postDelayMainExecute(
            10000L
        ) {
            if (manager.displaying) {
                val value = manager.viewModel.followStatus.value
                // The popup appears unless the status is exactly 1, so both null and 0 count as
                // not followed.
                if (value == null || value != 1) {

                        var followCouponPopup =
                            FollowCouponPopup(manager.activity);
							followCouponPopup.showPopupWindow(manager.containerView.findViewById<FollowAnimationButton>(
                                R.id.follow_btn
                            ), manager.viewModel)

                }
            }
        }
    }
}
