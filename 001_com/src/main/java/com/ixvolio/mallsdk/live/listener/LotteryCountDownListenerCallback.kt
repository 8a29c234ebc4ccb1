/*
 * Receives each remaining-time tick and the end signal of a countdown.
 */
package com.ixvolio.mallsdk.live.listener

interface LotteryCountDownListenerCallback {

    fun onTick(millisUntilFinished: Long)
    fun onFinish()
}
