/*
 * Drives the lottery box's countdown through the LotteryInfoObserver's manager, which holds the
 * container view, the shake animation and the current timer.
 */
package com.ixvolio.mallsdk.live.manage

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.utils.countdownString
import com.ixvolio.mallsdk.common.utils.gone
import com.ixvolio.mallsdk.live.helper.LotteryCountDownTimer

/**
 * 抽奖倒计时: the box's countdown on each tick. At the end the box stops shaking and goes, and the
 * timer is dropped, so a tap afterwards opens no popup.
 */
class LotteryTickListener(private val observer: LotteryInfoObserver) : LotteryCountDownTimer.OnTickListener {

    override fun onTick(millisUntilFinished: Long) {
        // Runs once per timer tick; countdownString formats the remaining milliseconds.
        observer.manager.containerView.findViewById<TextView>(R.id.lottery_countdown_tv).text =
            countdownString(millisUntilFinished)
    }

    override fun onFinish() {
        observer.manager.endLotteryObjectAnimator()
        gone(observer.manager.containerView.findViewById<ConstraintLayout>(R.id.lottery_countdown_ly))
        // Cleared last, after the animation and the view are stopped; manager code that reads
        // lotteryCountDownTimer then finds null.
        observer.manager.lotteryCountDownTimer = null
    }
}
