/*
 * Reacts to the live room's clear-screen flag. When it is true, the follow button and the
 * interaction container both play the clear animation. At the end of each animation, the button
 * state is updated, or the container is hidden and the clear-off button is shown. Any other value,
 * including null, shows the container again, hides that button and restores the follow button from
 * the stored follow status.
 */
package com.ixvolio.mallsdk.live.manage

import androidx.constraintlayout.widget.ConstraintLayout
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.utils.gone
import com.ixvolio.mallsdk.common.utils.invisible
import com.ixvolio.mallsdk.common.utils.visible
import com.ixvolio.mallsdk.customview.FollowAnimationButton

// 清屏状态 Observer
class FollowVisibilityObserver(private val manager: LiveRoomInteractManager) : Observer<Boolean?> {

    override fun onChanged(isClearModel: Boolean?) {
        if (isClearModel == true) {
            // 直播间互动按钮隐藏
        manager.startClearAnimation(
        manager.containerView.findViewById<FollowAnimationButton>(
                R.id.follow_btn
            )) {
                // 修改关注按钮状态
                manager.updateFollowBtn(true)
            }
            // 互动区域执行清除动画
            manager.startClearAnimation(manager.containerView.findViewById<ConstraintLayout>(R.id.interact_container_ly)) {
                // 动画结束后
                invisible(manager.containerView.findViewById<ConstraintLayout>(R.id.interact_container_ly))
                visible(manager.containerView.findViewById<ImageView>(R.id.live_clear_off_btn))
            }
        } else {
            // 直播间互动按钮显示
			visible(manager.containerView.findViewById<ConstraintLayout>(R.id.interact_container_ly))
			gone(manager.containerView.findViewById<ImageView>(R.id.live_clear_off_btn))
            // Only status 1 counts as followed, so a null or other status shows the button as not
            // followed.
            manager.updateFollowBtn(manager.viewModel.followStatus.value == 1)
        }
    }
}
