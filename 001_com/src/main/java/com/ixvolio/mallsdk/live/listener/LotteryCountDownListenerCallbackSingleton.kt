/*
 * Holds at most one process-wide countdown listener; register replaces any earlier one, and
 * unregister clears the slot only if the given listener still holds it.
 */
package com.ixvolio.mallsdk.live.listener

object LotteryCountDownListenerCallbackSingleton {
    var default : LotteryCountDownListenerCallback? = null

    fun register(listener: LotteryCountDownListenerCallback) {
        default = listener
    }

    fun unregister(listener: LotteryCountDownListenerCallback) {
        if (default == listener) {
            default = null
        }
    }
}
