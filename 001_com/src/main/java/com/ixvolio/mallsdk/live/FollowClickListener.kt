/*
 * Handles taps on the replay activity's follow button. A logged-in viewer's tap asks the view
 * model to follow, and in its callback the button animates. When the animation ends, the follow
 * status is set to 1.
 */
package com.ixvolio.mallsdk.live

import android.view.View
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.customview.FollowAnimationButton

/**
 * 关注: once the server took the follow, the button shows it and then hides (follow status 1).
 */
class FollowClickListener(private val activity: ReplayActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Without login the tap does nothing here.
        if (!MallContext.isLogin()) return
        val followBtn = activity.findViewById<FollowAnimationButton>(R.id.follow_btn)
        // Taps during the follow animation are ignored so follow is not requested twice.
        if (followBtn.isAnimating) return
        activity.mViewModel?.follow {
            // The status changes only after the animation ends, so observers of followStatus react
            // once the button has shown its followed label.
            followBtn.startFollowAnimation { activity.mViewModel?.followStatus?.value = 1 }
        }
    }
}
