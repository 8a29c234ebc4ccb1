/*
 * Shows a queue of "user entered" banners one name at a time, each sliding in, holding and fading
 * out. EventBus events are handed to a background HandlerThread, which stamps them, adds them to a
 * timestamp-ordered priority queue and polls that queue every 500 ms. When nothing is playing, the
 * earliest entry is taken and its text and animation are posted to the main thread. The thread and
 * the EventBus registration exist only while the window is visible; `playing` is set on the
 * background thread and cleared when the animation ends.
 */
package com.ixvolio.mallsdk.customview

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.utils.span.TextSpanBuilder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.PriorityQueue
import java.util.concurrent.TimeUnit

class UserEnterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val contentTv: TextView
    private val animatorSet: AnimatorSet
    /**
     * Ordered by compareTo, so the earliest timestamp is polled first; it is added to and polled
     * only from tasks run on the background handler.
     */
    private val enterEventList = PriorityQueue<UserEnterViewEvent>()
    private var backgroundHandlerThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null
    private var backgroundRunnable: Runnable? = null
    // From the poll to the animation's end, so a posted entry not yet started counts as playing
    @Volatile
    private var playing = false

    init {
        inflate(context, R.layout.item_room_chat, this)
        visibility = View.GONE
        contentTv = findViewById(R.id.content)
        animatorSet = AnimatorSet()

        // Slide in, hold for a second, then fade out
        val translateAnim = ObjectAnimator
            .ofFloat(this, "translationX", -300f, 0f)
        translateAnim.duration = 250
        // Animating translationY from 0 to 0 changes nothing on screen; it only fills the 1000 ms
        // hold, so one banner lasts 250 + 1000 + 250 = 1500 ms.
        val translateAnimPause = ObjectAnimator
            .ofFloat(this, "translationY", 0f, 0f)
        translateAnimPause.duration = 1000L
        val alphaOut = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f)
        alphaOut.duration = 250
        animatorSet.playSequentially(translateAnim, translateAnimPause, alphaOut)
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {

            }

            // Clearing `playing` here is what lets the next 500 ms poll start the following entry.
            override fun onAnimationEnd(animation: Animator) {
                visibility = View.GONE
                playing = false
            }

            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {
                visibility = View.VISIBLE
            }
        })
    }

    private fun attached() {
        val thread = HandlerThread("UserEnterView", Process.THREAD_PRIORITY_BACKGROUND)
        backgroundHandlerThread = thread
        thread.start()
        // Re-posts itself through the field rather than `this`, so once detached() nulls the field
        // the loop stops scheduling.
        backgroundRunnable = object : Runnable {
            override fun run() {
                checkToPlay()
                backgroundRunnable?.let { runnable ->
                    backgroundHandler?.postDelayed(runnable, 500L)
                }
            }
        }
        backgroundHandler = Handler(thread.looper).also {
            it.post(backgroundRunnable!!)
        }
        EventBus.getDefault().register(this)
    }

    /**
     * Unregisters first so no new events are posted to a handler that is about to go away; entries
     * already in the queue are kept for the next attach.
     */
    private fun detached() {
        EventBus.getDefault().unregister(this)
        backgroundRunnable?.let {
            backgroundHandler?.let { handler ->
                handler.removeCallbacks(it)
            }
        }
        backgroundHandlerThread?.let {
            // Quitting the looper drops any tasks still pending on it.
            it.quit()
        }
        backgroundHandler = null
        backgroundRunnable = null
        backgroundHandlerThread = null
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // A thread is created only when none exists, so repeated VISIBLE calls don't start a
        // second one; any other visibility tears down an existing one.
        when (visibility) {
            View.VISIBLE -> {
                backgroundHandlerThread?.let {

                } ?: run {
                    attached()
                }
            }
            else -> {
                backgroundHandlerThread?.let {
                    detached()
                }
            }
        }
    }

    private fun checkToPlay() {
        if (playing || animatorSet.isRunning) {
            return
        }
        if (enterEventList.isEmpty()) {
            return
        }
        val data: UserEnterViewEvent = enterEventList.poll() ?: return
        // An entry with an empty nick is discarded, and the next entry waits for the following
        // poll.
        if (data.nick.isEmpty()) {
            return
        }
        playing = true
        // Text changes and animator start must happen on the main thread, hence the post.
        this@UserEnterView.post(Runnable {
            val nick:String=data.nick + " "
            // For nick "Ann" the text becomes "Ann " in color_74dcff followed by the literal in
            // white.
            val span = TextSpanBuilder.create("")
                    .append(nick)
                    .foregroundColor(resources.getColor(R.color.color_74dcff))
                    .append("来了")
                    .foregroundColor(Color.WHITE)
            contentTv.text = span.build()
            contentTv.movementMethod = LinkMovementMethod.getInstance()
            animatorSet.start()
        })
    }


    @Subscribe
    fun onUserEnterViewEvent(event: UserEnterViewEvent) {
        // With no background handler (window not visible) the event is dropped.
        backgroundHandler?.let {
            it.post(object:Runnable{
                override fun run() {
                    // Stamped on arrival, so queue order follows arrival order; events stamped in
                    // the same millisecond compare equal and have no guaranteed order.
                    event.generateTimestamp()
                    enterEventList.add(event)
                    checkToPlay()
                }
            })
        }
    }

    open class TimestampEvent(var timestamp: Long = 0) {
        fun generateTimestamp() {
            timestamp = System.currentTimeMillis()
        }

        /**
         * True while the stamp is under 30 minutes (1,800,000 ms) old.
         */
        fun validTimeout(): Boolean {
            return (System.currentTimeMillis() - timestamp <
                    TimeUnit.MINUTES.toMillis(30))
        }
        /**
         * E.g. 1000 vs 2000 gives -1, so the earlier event sorts first.
         */
        fun compareTimestamp(other: TimestampEvent): Int {
            return if (timestamp < other.timestamp) {
                -1
            } else if (timestamp == other.timestamp) {
                0
            } else {
                1
            }
        }
    }

    class UserEnterViewEvent(val nick:String) : TimestampEvent(0),Comparable<UserEnterViewEvent> {
        override fun compareTo(other: UserEnterViewEvent): Int {
            return compareTimestamp(other)
        }
    }

    companion object {
        private val TAG = UserEnterView::class.java.simpleName
    }
}
