/*
 * Shows text notices that arrive on the default EventBus one at a time, in arrival order, sliding
 * the view in and later fading it out. Incoming events are stamped and queued on a private
 * background HandlerThread, which also polls every 5 seconds. Each poll takes the earliest queued
 * event, or replays the last one shown if the queue is empty, and hands it to the main thread to
 * animate. The thread and the bus subscription exist only while the window is visible.
 */
package com.ixvolio.mallsdk.live.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.util.AttributeSet
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.customview.MarqueeTextView
import java.util.PriorityQueue
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 消息通知布局，按时间先后显示多条消息
 */
class NoticeMessageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {
    
    companion object {
        private const val TAG = "NoticeMessageView"
    }
    
    /**
     * 消息事件类型
     * @param message       消息内容
     */
    class NoticeMessageEvent(val message: String?) : TimestampEvent(), Comparable<NoticeMessageEvent> {
        /**
         * Orders the queue oldest first, so poll returns the earliest-stamped event; equal
         * timestamps have no defined order between them.
         */
        override fun compareTo(other: NoticeMessageEvent): Int {
            return compareTimestamp(other)
        }
    }
    
    open class TimestampEvent(var timestamp: Long = 0) {
        /**
         * 根据系统时间生成时间戳
         */
        fun generateTimestamp() {
            timestamp = System.currentTimeMillis()
        }
        
        /**
         * 验证有效性：距时间戳超过30分钟时判为过期
         */
        fun validTimeout(): Boolean {
            // True while under 30 minutes have passed since timestamp, e.g. 29 minutes gives true
            // and 31 gives false.
            return System.currentTimeMillis() - timestamp < TimeUnit.MINUTES.toMillis(30)
        }
        
        fun compareTimestamp(other: TimestampEvent): Int {
            return when {
                this.timestamp < other.timestamp -> -1
                this.timestamp == other.timestamp -> 0
                else -> 1
            }
        }
    }

    /**
     * Only touched on the background thread, since both the event handler and the polling runnable
     * add or poll from there.
     */
    private val eventList = PriorityQueue<NoticeMessageEvent>()
    /**
     * Written on the main thread and read by checkToPlay on the background thread; it is kept
     * after playback so it replays until the close icon clears it.
     */
    internal var currentEvent: NoticeMessageEvent? = null
    private var backgroundHandlerThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null
    private var backgroundRunnable: Runnable? = null
    private val animatorSet: AnimatorSet

    init {
        inflate(context, R.layout.layout_notice_message_view, this)
        visibility = View.GONE

        animatorSet = AnimatorSet()
        val translateAnim = ObjectAnimator.ofFloat(this, "translationX", -300f, 0f)
        translateAnim.duration = 500
        translateAnim.interpolator = OvershootInterpolator()                                        // 加入弹性回弹插值器

        val animOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
        animOut.duration = 500
        // The whole set lasts about 500 + 11000 + 500 = 12000 ms.
        animOut.startDelay = 11000                                                                  // 延迟移除时长

        // 入场动画结束后，延迟执行淡出动画
        animatorSet.play(translateAnim).before(animOut)

        // Visibility follows the set, so a cancelled run does not leave the view on screen.
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                visibility = View.GONE
            }
            override fun onAnimationCancel(animation: Animator?) {
                visibility = View.GONE
            }
            override fun onAnimationStart(animation: Animator?) {
                visibility = View.VISIBLE
            }
        })
    }

    private fun attached() {
        // 后台线程，以5s间隔检查是否有待播放的消息，形成轮询显示
        backgroundHandlerThread = HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND)
        backgroundHandlerThread!!.start()
        // Reads the field on each run, so nulling backgroundRunnable and removing callbacks in
        // detached ends the 5 s chain.
        backgroundRunnable = object : Runnable {
            override fun run() {
                checkToPlay()
                backgroundRunnable?.let { backgroundHandler?.postDelayed(it, 5000) }
            }
        }
        backgroundHandler = Handler(backgroundHandlerThread!!.looper)
        backgroundHandler!!.post(backgroundRunnable!!)

        // Event bus listener
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    private fun detached() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)

        backgroundRunnable?.let { backgroundHandler?.removeCallbacks(it) }
        backgroundHandlerThread?.quit()
        backgroundHandler = null
        backgroundRunnable = null
        backgroundHandlerThread = null
    }

    /**
     * 当前View是否显示在屏幕范围内，用于自定义线程的生命周期
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // The null checks stop repeated calls from starting a second thread or detaching twice.
        when (visibility) {
            View.VISIBLE -> {
                if (backgroundHandlerThread == null) {
                    attached()
                }
            }
            else -> {
                if (backgroundHandlerThread != null) {
                    detached()
                }
            }
        }
    }

    /**
     * 检查事件列表：动画播放中则跳过；队列为空时重播当前消息，否则按入队时间先后取出最早的消息播放
     */
    private fun checkToPlay() {
        // Polls that land during the 12 s run do nothing, so with a 5 s period the next message
        // starts up to 5 s after the previous one ends.
        if (animatorSet.isRunning) {
            return
        }
        when {
            eventList.isEmpty() -> {
                currentEvent?.let {
                    // Posted because this method runs on the background thread, and animation and
                    // view changes belong on the main thread.
                    post {
                        startAnimator(it.message)
                    }
                }
            }
            else -> {
                val event = eventList.poll()
                event?.let {
                    post {
                        currentEvent = it
                        startAnimator(it.message)
                    }
                }
            }
        }
    }

    /**
     * 调用入场动画，自带11s延迟的移除动画
     */
    internal fun startAnimator(message: String?) {
        // Restarts from the beginning each call, so a replay repeats both the slide-in and the
        // delayed fade.
        animatorSet.start()
        findViewById<MarqueeTextView>(R.id.notice_msg_tv).text = message.toString()
        findViewById<MarqueeTextView>(R.id.notice_msg_tv).startScroll()
        // Cancel fires onAnimationCancel, which hides the view, and with currentEvent null
        // empty-queue polls have nothing to replay.
        findViewById<ImageView>(R.id.notice_msg_close_iv).setOnClickListener {
            // 关闭当前内容，不再重播
            currentEvent = null
            findViewById<MarqueeTextView>(R.id.notice_msg_tv).stopScroll()
            animatorSet.cancel()
        }
    }

    @Subscribe
    fun onNoticeMessageEvent(event: NoticeMessageEvent) {
        // Null or empty messages are dropped, and while detached backgroundHandler is null, so the
        // event is ignored.
        if (event.message.isNullOrEmpty()) {
            return
        }
        backgroundHandler?.post {
            // Stamped on arrival, so queue order equals arrival order.
            event.generateTimestamp()
            eventList.add(event)
            checkToPlay()
        }
    }
}
