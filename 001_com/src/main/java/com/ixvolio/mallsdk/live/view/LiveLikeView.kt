/*
 * Plays floating like animations for like events received over EventBus. Events are stamped and
 * queued on a background HandlerThread, where a 500 ms loop takes the oldest one and posts up to
 * five addFavor calls to the UI thread, with isPlaying allowing one event at a time. The thread,
 * the loop and the registration live only while the window is visible.
 */
package com.ixvolio.mallsdk.live.view

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.live.view.likeview.KsgLikeView
import java.util.PriorityQueue
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmOverloads
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LiveLikeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var likeView: KsgLikeView
    private var backgroundHandlerThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null
    private var backgroundRunnable: Runnable? = null

    /**
     * Ordered by timestamp, so poll returns the oldest event; only the background thread reads or
     * writes it.
     */
    private val likeEventList = PriorityQueue<LiveLikeEvent>()
    /**
     * Set on the background thread and cleared on the UI thread, hence volatile.
     */
    @Volatile
    private var isPlaying: Boolean = false
    companion object {
        private const val TAG = "LiveLikeView"
    }

    init {
        View.inflate(context, R.layout.layout_live_flow_like, this)
        this.likeView = this.findViewById(R.id.ksg_like_view)
        likeView.addLikeImages(R.drawable.ic_like_00,
                R.drawable.ic_like_01,
                R.drawable.ic_like_02,
                R.drawable.ic_like_03,
                R.drawable.ic_like_04,
                R.drawable.ic_like_05,
                R.drawable.ic_like_06,
                R.drawable.ic_like_07,
                R.drawable.ic_like_08,
                R.drawable.ic_like_09)
    }

    /**
     * Order matters: the handler must exist before the runnable is posted, because the runnable
     * reschedules itself through it.
     */
    private fun attached() {
        this.backgroundHandlerThread = HandlerThread("LiveLikeView", Process.THREAD_PRIORITY_BACKGROUND)
        this.backgroundHandlerThread!!.start()
        this.backgroundRunnable = object : Runnable {
            override fun run() {
                checkToPlay()
                backgroundHandler?.postDelayed(backgroundRunnable, 500)
            }
        }
        this.backgroundHandler = Handler(this.backgroundHandlerThread!!.looper)
        this.backgroundHandler!!.post(this.backgroundRunnable)

        EventBus.getDefault().register(this)

    }

    /**
     * Unregisters first so no more events arrive; events still in the queue stay for the next
     * attach.
     */
    private fun detached() {
        EventBus.getDefault().unregister(this)
        backgroundHandler?.removeCallbacks(backgroundRunnable)
        backgroundHandlerThread?.quit()
        this.backgroundHandler = null
        this.backgroundRunnable = null
        this.backgroundHandlerThread = null
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)

        // The null checks make repeated calls with the same state do nothing, so a second thread
        // is never started.
        when (visibility) {
            View.VISIBLE -> {
                if (this.backgroundHandlerThread == null) {
                    this.attached()
                }
            }
            else -> {
                if (this.backgroundHandlerThread != null) {
                    this.detached()
                }
            }
        }
    }

    private fun checkToPlay() {
        if (isPlaying || likeEventList.isEmpty()) {
            return
        }

        // Poll removes the event whatever its count: a count of 12 plays 5 favors and the other 7
        // are dropped, and zero or less plays nothing.
        val count = likeEventList.poll()?.let {
            it.count
        } ?: return
        if (count <= 0) {
            return
        }
        isPlaying = true
        // isPlaying stays true until this UI-thread runnable finishes, so later loop ticks skip
        // the queue.
        likeView.post(object : Runnable {
            override fun run() {
                val finalCount = if (count > 5) 5 else count

                for (i in 1..finalCount) {
                    likeView.addFavor()
                }
                isPlaying = false
            }
        })

    }

    /**
     * Adds one favor on the calling thread, bypassing the queue and isPlaying.
     */
    fun addMyLikeView() {
        likeView.addFavor()
    }

    /**
     * Posts four favors to the UI thread without touching the queue or isPlaying.
     */
    fun add4ClickMyLikeView() {
        likeView.post(object : Runnable {
            override fun run() {
                val count = 4
                for (i in 1..count) {
                    likeView.addFavor()
                }
            }
        })
    }

    @Subscribe
    fun onLikeEvent(event: LiveLikeEvent) {
        // Moves to the background thread so the queue is touched by one thread only; stamping on
        // arrival keeps arrival order.
        backgroundHandler?.post(object : Runnable {
            override fun run() {
                event.generateTimestamp()
                likeEventList.add(event)
                checkToPlay()
            }
        })

    }

    open class TimestampEvent(var timestamp: Long = 0) {
        fun generateTimestamp() {
            this.timestamp = System.currentTimeMillis()
        }

        //30min之内的事件视为有效
        fun validTimeout(): Boolean {
            return System.currentTimeMillis() - this.timestamp < TimeUnit.MINUTES.toMillis(30)
        }

        fun compareTimestamp(other: TimestampEvent): Int {
            if (this.timestamp < other.timestamp) {
                return -1
            } else if (this.timestamp == other.timestamp) {
                return 0
            } else {
                return 1
            }
        }

    }

    /**
     * Equal timestamps compare as 0, so their relative order in the PriorityQueue is not fixed.
     */
    class LiveLikeEvent(val count: Int) : TimestampEvent(), Comparable<LiveLikeEvent> {
        override fun compareTo(other: LiveLikeEvent): Int {
            return this.compareTimestamp(other)
        }
    }


}
