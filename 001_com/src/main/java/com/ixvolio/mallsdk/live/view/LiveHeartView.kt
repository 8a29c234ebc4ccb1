/*
 * Plays floating heart animations in a HeartLayout for like events. While the window is visible, a
 * background HandlerThread runs checkToPlay every 500 ms. Each LiveLikeEvent received from
 * EventBus is timestamped on that thread and queued by time. checkToPlay takes the earliest event
 * and posts a UI-thread burst of up to five hearts. isPlaying holds back the next event until that
 * burst has run, and hiding the window unregisters from EventBus and stops the thread.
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
import com.ixvolio.mallsdk.live.view.heartview.HeartLayout
import java.util.PriorityQueue
import java.util.Random
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LiveHeartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    open class TimestampEvent(
        var timestamp: Long = 0
    ) {
        fun generateTimestamp() {
            this.timestamp = System.currentTimeMillis()
        }

        /**
         * Compares elapsed time with 30 minutes; with the default timestamp 0 the elapsed time is
         * huge, so it returns false.
         */
        fun validTimeout(): Boolean =
            System.currentTimeMillis() - this.timestamp < TimeUnit.MINUTES.toMillis(30)

        /**
         * Earlier sorts first, e.g. 100 vs 200 gives -1.
         */
        fun compareTimestamp(other: TimestampEvent): Int = when {
            this.timestamp < other.timestamp -> -1
            this.timestamp == other.timestamp -> 0
            else -> 1
        }
    }

    /**
     * Ordering by timestamp makes the PriorityQueue poll the oldest like first.
     */
    class LiveLikeEvent(
        val count: Int
    ) : TimestampEvent(), Comparable<LiveLikeEvent> {
        override fun compareTo(other: LiveLikeEvent): Int =
            compareTimestamp(other)
    }

    private lateinit var heartLayout: HeartLayout

    init {
        inflate(context, R.layout.layout_live_flow_heart, this)
        heartLayout = findViewById(R.id.heart_ly)
    }

    private var backgroundHandlerThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null
    private var backgroundRunnable: Runnable? = null
    /**
     * Creates the handler before registering with EventBus, so an incoming event never finds
     * backgroundHandler null while attached.
     */
    private fun attached() {
        this.backgroundHandlerThread = HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND)
        this.backgroundHandlerThread?.let {
            it.start()
            this.backgroundRunnable = object : Runnable {
                override fun run() {
                    checkToPlay()
                    // Reads the field rather than this, so once detached clears it the loop stops
                    // rescheduling itself.
                    backgroundRunnable?.let {
                        backgroundHandler?.postDelayed(it, 500)
                    }
                }
            }
            // Bound to the thread's looper, so the queue and checkToPlay are only touched on this
            // thread.
            backgroundHandler = Handler(it.looper)
            backgroundRunnable?.let {
                backgroundHandler?.post(it)
            }
        }
        EventBus.getDefault().register(this)
    }

    /**
     * Unregisters first so no new events are posted while the loop and thread are torn down;
     * nulling the fields lets the next VISIBLE call attached again.
     */
    private fun detached() {
        EventBus.getDefault().unregister(this)
        backgroundRunnable?.let {
            backgroundHandler?.removeCallbacks(it)
        }
        backgroundHandlerThread?.quit()
        backgroundHandler = null
        backgroundRunnable = null
        backgroundHandlerThread = null
    }

    /**
     * The null checks keep repeated VISIBLE or hidden callbacks from starting or stopping the
     * thread twice.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        when (visibility) {
            View.VISIBLE -> if (backgroundHandlerThread == null) attached()
            else -> if (backgroundHandlerThread != null) detached()
        }
    }

    /**
     * Set on the background thread and cleared on the UI thread, so it is volatile for
     * cross-thread visibility.
     */
    @Volatile
    internal var isPlaying = false
    private val likeEventList = PriorityQueue<LiveLikeEvent>()
    private fun checkToPlay() {
        if (isPlaying) {
            return
        } else {
            if (likeEventList.isEmpty()) {
                return
            } else {
                // An event with count 0 or less is consumed and dropped, leaving isPlaying false.
                val likeEvent = likeEventList.poll() ?: return
                // Boxes the count so the posted runnable can clamp it, e.g. 8 becomes 5.
                val count = Ref.IntRef()
                count.element = likeEvent.count
                if (count.element <= 0) {
                    return
                }
                isPlaying = true
                heartLayout.post(object : Runnable {
                    override fun run() {
                        // at most 5 hearts per event
                        if (count.element > 5) {
                            count.element = 5
                        }
                        for (i in 1..count.element) {
                            addMyLikeView()
                        }
                        // Cleared only after the hearts are added, so the next 500 ms tick can
                        // start the next event.
                        isPlaying = false
                    }
                })
            }
        }
    }

    companion object {
        private const val TAG = "LiveHeartView"
    }

    private val pic = arrayOf(
        R.drawable.ic_like_00,
        R.drawable.ic_like_01,
        R.drawable.ic_like_02,
        R.drawable.ic_like_03,
        R.drawable.ic_like_04,
        R.drawable.ic_like_05,
        R.drawable.ic_like_06,
        R.drawable.ic_like_07,
        R.drawable.ic_like_08,
        R.drawable.ic_like_09
    )
    private val random = Random()

    /**
     * 添加一次点赞 视图
     */
    fun addMyLikeView() {
        // Picks one of the ten drawables at random.
        val resID = pic[random.nextInt(pic.size)]
        heartLayout.addHeart(R.color.transparent, resID, resID)
    }

    /**
     * 一次性添加4个赞
     */
    fun add4ClickMyLikeView() {
        // Posting lets callers use it from any thread; it always adds four hearts and bypasses the
        // queue and isPlaying.
        heartLayout.post(object : Runnable {
            override fun run() {
                for (i in 1..4) {
                    addMyLikeView()
                }
            }
        })
    }

    @Subscribe
    fun onLikeEvent(event: LiveLikeEvent) {
        // If the view is not attached the handler is null and the event is dropped.
        backgroundHandler?.post(object : Runnable {
            override fun run() {
                // The timestamp is set at enqueue time, overwriting any value the sender set.
                event.generateTimestamp()
                likeEventList.add(event)
                checkToPlay()
            }
        })
    }
}
