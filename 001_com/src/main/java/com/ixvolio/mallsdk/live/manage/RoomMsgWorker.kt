/*
 * Polls a producer for room messages every 200 ms on a background HandlerThread and passes each
 * non-null result to the main thread. There it is appended to a list capped at 200 entries. start
 * tears down any earlier thread first, so only one polling loop runs at a time. stop removes
 * pending work and quits the thread. addMessage changes the display list and calls the listener
 * only on the main thread. reset clears the list directly on the calling thread.
 */
package com.ixvolio.mallsdk.live.manage

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import android.util.Log

import androidx.annotation.UiThread

import com.ixvolio.mallsdk.live.listener.RoomMsgListListener
import com.ixvolio.mallsdk.live.model.RoomMessage

class RoomMsgWorker(private val msgProducer: MsgProducer) {
    private val interval = 200L
    private val mainHandler = Handler(Looper.getMainLooper())
    private var backgroundHandlerThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null
    private val runnable: Runnable = object : Runnable {
        override fun run() {
            val msg = msgProducer.fetchRoomMsg()
            if (msg != null) {
                // fetchRoomMsg runs on the background thread, but the list is changed only inside
                // this main-thread post.
                mainHandler.post { addMessage(msg) }
            }
            // Reschedules itself on its own thread. After stop() the handler is null, and after a
            // new start() it belongs to another thread, so the loop ends.
            backgroundHandler?.takeIf { it.looper == Looper.myLooper() }?.postDelayed(this, interval)
        }
    }
    fun start() {
        stop()
        backgroundHandlerThread = HandlerThread("LiveRoomMsgWorker", Process.THREAD_PRIORITY_BACKGROUND)
        backgroundHandlerThread!!.start()
        backgroundHandler = Handler(backgroundHandlerThread!!.looper)
        backgroundHandler!!.post(runnable)
    }

    fun stop() {
        backgroundHandler?.removeCallbacksAndMessages(null)
        backgroundHandlerThread?.quit()
        backgroundHandler = null
        backgroundHandlerThread = null
    }

    private val displayMsgList: MutableList<RoomMessage> = mutableListOf()

    private fun getItemCount(): Int {
        return displayMsgList.size
    }

    fun getMsgList(): List<RoomMessage> {
        // Returns the live backing list, not a copy, so it changes as messages arrive.
        return displayMsgList
    }

    fun reset() {
        displayMsgList.clear()
        msgListListener?.onReset()
    }

    @UiThread
    private fun addMessage(msg: RoomMessage) {
        // When the list is full, the oldest entry is removed first and reported at position 0.
        // With 200 shown, the 201st removes index 0 and then appends, so the size stays 200.
        if (getItemCount() >= MAX_DISPLAY_MSG) {
            displayMsgList.removeAt(0)
            msgListListener?.onRemoveMessage(0)
        }
        displayMsgList.add(msg)
        msgListListener?.onAddMessage(msg.self)
    }

    interface MsgProducer {
        fun fetchRoomMsg(): RoomMessage?
    }

    var msgListListener: RoomMsgListListener? = null
        set(value) {
            Log.d(TAG, "set listener to $value")
            field = value
        }

    companion object {
        private const val TAG = "LiveRoomMsgWorker"
        private const val MAX_DISPLAY_MSG = 200
    }
}
