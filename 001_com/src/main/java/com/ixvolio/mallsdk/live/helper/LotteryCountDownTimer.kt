/*
 * Counts down a fixed duration in one-second ticks and sends each tick, and the final finish, to
 * two receivers: this instance's onTickListener and whatever listener the shared singleton holds
 * at that moment. isFinish becomes true only once onFinish runs.
 */
package com.ixvolio.mallsdk.live.helper

import android.os.CountDownTimer

import com.ixvolio.mallsdk.live.listener.LotteryCountDownListenerCallback
import com.ixvolio.mallsdk.live.listener.LotteryCountDownListenerCallbackSingleton

class LotteryCountDownTimer(millisInFuture: Long) : CountDownTimer(millisInFuture, 1000L) {

    var isFinish = false

    var onTickListener: OnTickListener? = null

    interface OnTickListener {
        fun onTick(millisUntilFinished: Long)
        fun onFinish()
    }

    override fun onFinish() {
        isFinish = true
        onTickListener?.onFinish()
        LotteryCountDownListenerCallbackSingleton.default?.onFinish()
    }

    override fun onTick(millisUntilFinished: Long) {
        onTickListener?.onTick(millisUntilFinished)
        LotteryCountDownListenerCallbackSingleton.default?.onTick(millisUntilFinished)
    }

}
