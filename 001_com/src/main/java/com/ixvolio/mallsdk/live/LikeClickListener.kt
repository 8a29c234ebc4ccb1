/*
 * Counts one like per tap on the replay activity's like button and delays sending through the
 * activity's handler, runnable and combo counter, all shared with the activity. Each tap pushes
 * likeRunnable 500 ms ahead, so it runs only after a 500 ms pause. What it sends, and where
 * likeCombo resets, is up to the activity.
 */
package com.ixvolio.mallsdk.live

import android.view.View
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.live.view.LiveHeartView

/**
 * 点赞: each tap pops the button, floats a heart and adds one to the count; taps within 500 ms of each other are sent
 * as one count, and the fifth of them floats the special hearts.
 */
class LikeClickListener(private val activity: ReplayActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        if (!MallContext.isLogin()) return
        activity.scaleAnimation(v) {
            val heartView = activity.findViewById<LiveHeartView>(R.id.live_heart_ly)
            heartView.addMyLikeView()
            activity.mViewModel?.addLikeNum(1)
            activity.likeCombo += 1
            // Removing and then reposting restarts the 500 ms wait on every tap: taps at 0, 300
            // and 700 ms run the runnable once, at 1200 ms.
            activity.likeHandler.removeCallbacks(activity.likeRunnable)
            // Matches only when the count reaches exactly 5, so taps past the fifth in the same
            // run do not float the special hearts again.
            if (activity.likeCombo == 5) {
                heartView.add4ClickMyLikeView()
            }
            activity.likeHandler.postDelayed(activity.likeRunnable, 500L)
        }
    }
}
