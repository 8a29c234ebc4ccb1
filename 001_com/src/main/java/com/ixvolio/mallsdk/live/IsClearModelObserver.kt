/*
 * Reacts to the replay activity's clear-screen flag by animating views away or bringing them back.
 * Clearing runs startClearAnimation and finishes in its end callbacks. Restoring sets visibility
 * directly and derives the follow button again from the stored follow status.
 */
package com.ixvolio.mallsdk.live

import android.view.View
import androidx.lifecycle.Observer
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.utils.gone
import com.ixvolio.mallsdk.common.utils.invisible
import com.ixvolio.mallsdk.common.utils.visible

/**
 * 清屏状态 Observer: cleared, the follow button and the interaction layer fade out and the restore button shows;
 * restored, they come back at once.
 */
class IsClearModelObserver(private val activity: ReplayActivity) : Observer<Boolean> {

    override fun onChanged(isClearModel: Boolean) {
        val interactContainer = activity.findViewById<View>(R.id.interact_container_ly)
        val clearOffBtn = activity.findViewById<View>(R.id.live_clear_off_btn)
        with(activity) {
            if (isClearModel) {
                // While clearing, the follow button is updated with true once its animation ends,
                // whatever the stored follow status.
                findViewById<View>(R.id.follow_btn).startClearAnimation {
                    updateFollowBtn(true)
                }
                interactContainer.startClearAnimation {
                    interactContainer.invisible()
                    clearOffBtn.visible()
                }
            } else {
                interactContainer.visible()
                clearOffBtn.gone()
                // A follow status not yet loaded is null, which is unequal to 1 and so counts as
                // not followed.
                updateFollowBtn(mViewModel?.followStatus?.value == 1)
            }
        }
    }
}
