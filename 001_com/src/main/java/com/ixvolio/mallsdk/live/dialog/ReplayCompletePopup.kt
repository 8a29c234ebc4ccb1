/*
 * Shows a centered prompt when a replay ends, offering either the live room or the mall depending
 * on whether the view model reports the room as live. showPopupWindow picks the text and the
 * button action. Both button actions finish the hosting activity, which is why the popup holds the
 * Activity itself rather than a plain Context.
 */
package com.ixvolio.mallsdk.live.dialog

import android.animation.Animator
import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.customview.button.StateButtonView
import com.ixvolio.mallsdk.live.LivePlayActivity
import com.ixvolio.mallsdk.live.ReplayViewModel
import com.ixvolio.mallsdk.razerdp.basepopup.BasePopupWindow
import com.ixvolio.mallsdk.razerdp.util.animation.AlphaConfig
import com.ixvolio.mallsdk.razerdp.util.animation.AnimationHelper
import com.ixvolio.mallsdk.razerdp.util.animation.ScaleConfig

/**
 * activity is needed both to start the live screen and to be finished from the button.
 */
class ReplayCompletePopup(val activity: Activity) : BasePopupWindow(activity) {

    init {
        popupGravity = Gravity.CENTER
        isOutSideTouchable = false
        isOutSideDismiss = false
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_video_play_complete_popup)
    }

    fun showPopupWindow(viewModel: ReplayViewModel?) {
        // A null view model means nothing is shown.
        if (viewModel == null) return
        super.showPopupWindow()
        val contentTv = contentView.findViewById<TextView>(R.id.content_tv)
        val okBtn = contentView.findViewById<StateButtonView>(R.id.ok_btn)
        val close = contentView.findViewById<ImageView>(R.id.close_img)
        // The close icon only dismisses the popup and leaves the activity open.
        close.setOnClickListener {
            dismiss()
        }
        // Only an explicit true counts as live, so false or a null value takes the mall branch.
        if (viewModel.liveOpenState.value == true) {
            contentTv.text = "主播正在直播，现场派发红包"
            okBtn.text = "进入直播"
            okBtn.setOnClickListener {
                // Opens the live room for liveRoomId, then dismisses and finishes this activity so
                // the replay screen is not left behind.
                LivePlayActivity.startActivity(activity, viewModel.liveRoomId)
                dismiss()
                activity.finish()
            }
        } else {
            contentTv.text = "商城还有更多韩国正品好物"
            okBtn.text = "进入商城"
            okBtn.setOnClickListener {
                // Finishing the activity closes the replay screen.
                dismiss()
                activity.finish()
            }
        }
    }

    override fun onCreateShowAnimator(): Animator {
        return AnimationHelper.asAnimator()
            .withScale(ScaleConfig.CENTER)
            .toShow()
            .apply {
                // Scales in over 250 ms with overshoot, then fades out over 300 ms on dismiss.
                duration = 250
                interpolator = OvershootInterpolator()
            }
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withAlpha(AlphaConfig.OUT)
            .toDismiss()
            .apply {
                duration = 300
            }
    }
}
