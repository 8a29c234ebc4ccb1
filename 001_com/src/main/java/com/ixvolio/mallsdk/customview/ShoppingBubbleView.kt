/*
 * Shows shopping notifications one at a time as a bubble that slides in, holds, then fades out.
 * EventBus events are timestamped and added to a time-ordered priority queue on a background
 * HandlerThread. The same thread polls the queue once a second. When nothing is playing, it takes
 * the earliest event, sets the playing flag and posts the text and animation to the UI thread. The
 * animation's end clears the flag. The thread and the EventBus registration exist only while the
 * window is visible.
 */
package com.ixvolio.mallsdk.customview

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ixvolio.mallsdk.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.PriorityQueue
import java.util.concurrent.TimeUnit

class ShoppingBubbleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    open class TimestampEvent(var timestamp: Long = 0L) {

        fun generateTimestamp() {
            timestamp = System.currentTimeMillis()
        }

        fun validTimeout(): Boolean {
            // True while the stamp is under 30 minutes old; for example, a stamp from 10 minutes
            // ago gives true.
            if (System.currentTimeMillis() - timestamp < TimeUnit.MINUTES.toMillis(30)) {
                return true
            }

            return false
        }

        fun compareTimestamp(other: TimestampEvent): Int {
            return when {
                timestamp < other.timestamp -> -1
                timestamp == other.timestamp -> 0
                else -> 1
            }
        }
    }

    class ShoppingBubbleEvent(val nick: String) :
        TimestampEvent(), Comparable<ShoppingBubbleEvent> {

        /**
         * Ordering by timestamp alone makes the PriorityQueue poll the earliest-stamped event
         * first; equal stamps have no defined order between them.
         */
        override fun compareTo(other: ShoppingBubbleEvent): Int {
            return compareTimestamp(other)
        }
    }

    companion object {
        private const val TAG = "ShoppingBubbleView"
    }

    private val contentTv: TextView

    private var backgroundHandlerThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null
    private var backgroundRunnable: Runnable? = null

    private val animatorSet = AnimatorSet()

    // From the poll to the animation's end, so a posted bubble not yet started counts as playing
    @Volatile
    private var playing = false

    /**
     * Both the subscriber and the polling runnable touch this queue only on the background thread.
     * It is not cleared on detach, so pending events are played after the next attach.
     */
    private val enterEventList = PriorityQueue<ShoppingBubbleEvent>()

    init {
        View.inflate(context, R.layout.layout_shopping_bubble, this)
        visibility = View.GONE
        contentTv = findViewById(R.id.content_tv)

        // Starts 300 px to the left of its laid-out position.
        val slideIn =
            ObjectAnimator.ofFloat(this, "translationX", -300.0f, 0.0f).apply {
                duration = 250
            }
        // Keeps the bubble in place for a while before fading out
        val hold =
            ObjectAnimator.ofFloat(this, "translationY", 0.0f, 0.0f).apply {
                duration = 1500
            }
        val fadeOut =
            ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f).apply {
                duration = 250
            }
        // Each bubble runs 250 + 1500 + 250 = 2000 ms in total.
        animatorSet.playSequentially(slideIn, hold, fadeOut)
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // Clearing the flag here lets the next poll or incoming event start the next bubble.
            override fun onAnimationEnd(animation: Animator?) {
                visibility = View.GONE
                playing = false
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                visibility = View.VISIBLE
            }
        })
    }

    private fun attached() {
        backgroundHandlerThread =
            HandlerThread("ShoppingBubbleView", Process.THREAD_PRIORITY_BACKGROUND)
        backgroundHandlerThread?.start()
        // Reposts itself every 1000 ms on the background looper, so queued events get played even
        // when no new event arrives.
        backgroundRunnable = Runnable {
            checkToPlay()
            backgroundRunnable?.let {
                backgroundHandler?.postDelayed(it, 1000)
            }
        }
        backgroundHandler = Handler(backgroundHandlerThread!!.looper)
        backgroundHandler!!.post(backgroundRunnable!!)

        // Registering after the handler exists means received events have a thread to run on;
        // while the handler is null, onShoppingBubbleEvent drops them.
        EventBus.getDefault().register(this)
    }

    private fun detached() {
        // Unregistering first stops new events from being posted to a looper that is about to
        // quit.
        EventBus.getDefault().unregister(this)

        backgroundRunnable?.let {
            backgroundHandler?.removeCallbacks(it)
        }
        backgroundHandlerThread?.quit()

        backgroundHandler = null
        backgroundRunnable = null
        backgroundHandlerThread = null
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)

        when (visibility) {
            View.VISIBLE -> {
                // The null check keeps repeated visibility callbacks from starting or stopping the
                // thread twice.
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

    private fun checkToPlay() {
        if (playing || animatorSet.isRunning || enterEventList.isEmpty()) return

        val event = enterEventList.poll() ?: return

        // An empty nick is discarded, because first() below would throw on it.
        if (event.nick.isEmpty()) return
        playing = true

        post {
            // Masks the nick: "Alice" becomes "A**e", and a single "A" becomes "A**".
            val nickString = if (event.nick.length > 1) {
                "${event.nick.first()}**${event.nick.last()}"
            } else {
                "${event.nick.first()}**"
            }

            contentTv.text = "${nickString}正在买买买"

            animatorSet.start()
        }
    }

    @Subscribe
    fun onShoppingBubbleEvent(event: ShoppingBubbleEvent) {
        // If the view is not attached, the handler is null and the event is dropped.
        backgroundHandler?.post {
            event.generateTimestamp()
            enterEventList.add(event)

            checkToPlay()
        }
    }
}
