/*
 * Handles taps on the follow button. A tap is dropped when the user is not logged in or the button
 * is still animating. Otherwise the view model's follow runs, and its success callback logs an
 * analytics event and then plays the follow animation. When that animation ends, the room is
 * marked followed and coupons are claimed.
 */
package com.ixvolio.mallsdk.live.manage

import android.view.View
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.customview.FollowAnimationButton
import com.ixvolio.mallsdk.mall.data.PointLogOption

/**
 * 用作关注按钮点击事件
 *
 */

class FollowButtonClickListener(private val manager: LiveRoomInteractManager) : View.OnClickListener{

    override fun onClick(v: View?) {
        if (!MallContext.isLogin()) {
            return
        }
        if (manager.containerView.findViewById<FollowAnimationButton>(R.id.follow_btn).isAnimating()) {
            return
        }
        // 提交关注成功后展示关注动画
        manager.viewModel?.follow {
            manager.viewModel.sendAnalyWeb(
                "live_clickFocus",
                PointLogOption(
                    manager.viewModel.mRoomID
                )
            )
            manager.containerView.findViewById<FollowAnimationButton>(
                R.id.follow_btn
            ).startFollowAnimation{
                // 1 is the followed value that FollowVisibilityObserver and RoomInfoObserver
                // compare against.
                manager.viewModel.followStatus.value = 1;
                // 关注后领取优惠卷
                manager.followCoupon()
                manager.viewModel.getCouponListByLiveSession()
            }
        }
    }
}
