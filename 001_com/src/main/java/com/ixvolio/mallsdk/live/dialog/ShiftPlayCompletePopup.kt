/*
 * Shows the same completion prompt as the replay popup, but during live playback, and picks its
 * text from the view model's play state. What the button does is left to the caller: it runs the
 * given callback and then dismisses.
 */
package com.ixvolio.mallsdk.live.dialog

import android.animation.Animator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.customview.button.StateButtonView
import com.ixvolio.mallsdk.live.LivePlayViewModel
import com.ixvolio.mallsdk.live.ZegoLiveState
import com.ixvolio.mallsdk.razerdp.basepopup.BasePopupWindow
import com.ixvolio.mallsdk.razerdp.util.animation.AlphaConfig
import com.ixvolio.mallsdk.razerdp.util.animation.AnimationHelper
import com.ixvolio.mallsdk.razerdp.util.animation.ScaleConfig

class ShiftPlayCompletePopup(context: Context) : BasePopupWindow(context) {

    init {
        popupGravity = Gravity.CENTER
        isOutSideTouchable = false
        // Outside taps don't close it, and no close listener is set here, so the OK button is the
        // in-popup way out.
        isOutSideDismiss = false
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_video_play_complete_popup)
    }

    fun showPopupWindow(viewModel: LivePlayViewModel?, callback: () -> Unit) {
        // Unlike the replay popup, this one is shown even when the view model is null.
        super.showPopupWindow()
        val contentTv = contentView.findViewById<TextView>(R.id.content_tv)
        val okBtn = contentView.findViewById<StateButtonView>(R.id.ok_btn)
        // An error or finished play state shows the mall text; any other state, including a null
        // view model or value, shows the live text.
        if (viewModel?.zegoLiveState?.value == ZegoLiveState.ZEGO_PLAY_ERROR
            || viewModel?.zegoLiveState?.value == ZegoLiveState.ZEGO_PLAY_FINISH) {
            contentTv.text = "商城还有更多韩国正品好物"
            okBtn.text = "进入商城"
        } else {
            contentTv.text = "主播正在直播，现场派发红包"
            okBtn.text = "进入直播"
        }
        okBtn.setOnClickListener {
            // The callback runs before dismiss, so the caller acts while the popup is still
            // showing.
            callback()
            dismiss()
        }
    }

    override fun onCreateShowAnimator(): Animator {
        return AnimationHelper.asAnimator()
            .withScale(ScaleConfig.CENTER)
            .toShow()
            .apply {
                // Scales in over 250 ms with overshoot and fades out over 300 ms, matching the
                // other completion popup.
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
