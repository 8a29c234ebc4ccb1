/*
 * Drives the lottery countdown from lottery info updates. Each update first releases any running
 * countdown. If the lottery is more than one second ahead, the countdown area is shown, the
 * lottery box starts shaking and a LotteryCountDownTimer starts, with its ticks going to a
 * LotteryTickListener. Null info stops the animation and hides the countdown area.
 */
package com.ixvolio.mallsdk.live.manage

import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.utils.gone
import com.ixvolio.mallsdk.common.utils.visible
import com.ixvolio.mallsdk.live.helper.LotteryCountDownTimer
import com.ixvolio.mallsdk.live.model.LotteryInfo

/**
 * 抽奖信息 Observer
 *
 */
class LotteryInfoObserver(val manager: LiveRoomInteractManager) : Observer<LotteryInfo?> {

    override fun onChanged(lotteryInfo: LotteryInfo?) {
        manager.releaseCountDown()
        if (lotteryInfo != null) {
            // 拿到抽奖时间戳
            // 计算抽奖时间跟当前时间的差值
            val currentMillis = System.currentTimeMillis()
            val countdownTimer = lotteryInfo.lotteryTimestamp - currentMillis
            // Example: a timestamp 5000 ms ahead gives 5000 and starts a countdown, while 800 ms
            // ahead or a past time starts nothing and leaves the countdown area unchanged.
            if (countdownTimer > 1000) {
                visible(manager.containerView.findViewById<ConstraintLayout>(R.id.lottery_countdown_ly))
                // 开启抽奖按钮动画
                manager.lotteryObjectAnimator = manager.startShakeByViewAnim(
                    manager.containerView.findViewById<FrameLayout>(R.id.lottery_box_ly))
                manager.lotteryCountDownTimer = LotteryCountDownTimer(countdownTimer)
                // 开始倒计时
                manager.lotteryCountDownTimer?.onTickListener = LotteryTickListener(this)
                manager.lotteryCountDownTimer?.start()
            }
        } else {
            // 关闭抽奖动画
            manager.endLotteryObjectAnimator()
            // 隐藏剩余时间
            gone(manager.containerView.findViewById<ConstraintLayout>(R.id.lottery_countdown_ly))
        }
    }

}
