/*
 * Shows a centered coupon offer that asks the viewer to follow the live room, then closes itself
 * after a five-second countdown. showPopupWindow reads the room info from the view model, fills
 * the layout, starts the timer and wires the buttons. A follow click stops the timer, follows
 * through the view model, plays the follow animation on the caller's button and then claims the
 * coupon. The timer and the EventBus subscription are set up while showing and released in
 * onDismiss, and a ShowLiveRoomCompleteEvent also closes the popup.
 */
package com.ixvolio.mallsdk.live.dialog

import android.animation.Animator
import android.content.Context
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.common.event.ShowLiveRoomCompleteEvent
import com.ixvolio.mallsdk.common.utils.gone
import com.ixvolio.mallsdk.common.utils.showToast
import com.ixvolio.mallsdk.customview.FollowAnimationButton
import com.ixvolio.mallsdk.customview.OppoSansTextView
import com.ixvolio.mallsdk.live.LivePlayViewModel
import com.ixvolio.mallsdk.razerdp.basepopup.BasePopupWindow
import com.ixvolio.mallsdk.razerdp.util.animation.AlphaConfig
import com.ixvolio.mallsdk.razerdp.util.animation.AnimationHelper
import com.ixvolio.mallsdk.razerdp.util.animation.ScaleConfig
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FollowCouponPopup(context: Context) : BasePopupWindow(context) {

    /**
     * Set only while a countdown runs, and nulled when the follow button stops it or the popup is
     * dismissed.
     */
    private var countDownTimer: CountDownTimer? = null

    init {
        popupGravity = Gravity.CENTER
        // Outside taps neither pass through nor dismiss, so closing is left to the close icon, the
        // timer, the follow flow or the event.
        isOutSideTouchable = false
        isOutSideDismiss = false
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_follow_coupon_popup)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        // Pairs with unregisterEventBus in onDismiss, so the subscription lasts only as long as
        // the popup is in use.
        registerEventBus()
    }

    override fun onDismiss() {
        super.onDismiss()
        // Cancelling here stops a pending onFinish from calling dismiss again after the popup has
        // already closed.
        countDownTimer?.cancel()
        countDownTimer = null
        unregisterEventBus()
    }

    fun showPopupWindow(followAnimBtn: FollowAnimationButton, viewModel: LivePlayViewModel) {
        // Nothing is shown while another dialog is recorded as active, or when the room info or
        // its follow coupon is missing.
        if (viewModel.activeDialog.isNotEmpty()) return
        val roomInfo = viewModel.mRoomInfo.value ?: return
        val coupon = roomInfo.followCoupon ?: return
        super.showPopupWindow()
        val closeIv = contentView.findViewById<ImageView>(R.id.follow_coupon_close_img)
        val amountTv = contentView.findViewById<OppoSansTextView>(R.id.coupon_amount)
        val couponNameTv = contentView.findViewById<TextView>(R.id.coupon_name)
        val couponInfoTv = contentView.findViewById<TextView>(R.id.coupon_info)
        val countDownTv = contentView.findViewById<TextView>(R.id.countdown_tv)
        val followBtn = contentView.findViewById<TextView>(R.id.follow_btn)
        // A null amount is shown as 0.
        var amount = (coupon.amount ?: 0).toString()
        // Drop trailing zeros and a dangling decimal point
        if (amount.indexOf(".") > 0) {
            amount = amount.replace(Regex("0+?$"), "")
            amount = amount.replace(Regex("[.]$"), "")
        }
        amountTv.text = amount
        couponInfoTv.text = coupon.couponInfo ?: ""
        // Five seconds in total, with a tick about once a second.
        countDownTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // toSeconds truncates, so a tick at 4999 ms shows 4.
                val second = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                countDownTv.text = "${second}秒后自动关闭"
            }

            override fun onFinish() {
                countDownTv.text = "0秒后自动关闭"
                dismiss()
            }
        }
        countDownTimer?.start()
        closeIv.setOnClickListener {
            dismiss()
        }
        followBtn.setOnClickListener {
            // When logged out, the click does nothing and the countdown keeps running.
            if (!MallContext.isLogin()) {
                return@setOnClickListener
            }
            // Stopping the countdown first keeps the timer from dismissing the popup while the
            // follow request is in progress.
            countDownTv.text = ""
            countDownTimer?.cancel()
            countDownTimer = null
            viewModel.follow {
                // If the follow button is already animating, the whole success path is skipped,
                // including the coupon claim.
                if (followAnimBtn.isAnimating) return@follow
                followAnimBtn.startFollowAnimation {
                    followAnimBtn.gone()
                }
                // The coupon is read again from the current room info instead of reusing the one
                // captured when the popup was shown.
                viewModel.mRoomInfo.value?.followCoupon?.let {
                    viewModel.receiveLiveCoupon(it.couponId) {
                        // Stores the claimed coupon id, or an empty string if it is absent, before
                        // the thank-you toast and dismiss.
                        viewModel.receiveLiveCouponId = it.couponId.orEmpty()
                        showToast("感谢关注，优惠券记得尽快使用哦~")
                        dismiss()
                    }
                }
            }
        }
    }

    /**
     * Scales in from the center over 250 ms with a slight overshoot.
     */
    override fun onCreateShowAnimator(): Animator {
        return AnimationHelper.asAnimator()
            .withScale(ScaleConfig.CENTER)
            .toShow()
            .apply {
                duration = 250
                interpolator = OvershootInterpolator()
            }
    }

    /**
     * Fades out over 300 ms.
     */
    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withAlpha(AlphaConfig.OUT)
            .toDismiss()
            .apply {
                duration = 300
            }
    }

    /**
     * Any ShowLiveRoomCompleteEvent posted while the popup is registered closes it.
     */
    @Subscribe
    fun onShowLiveRoomCompleteEvent(event: ShowLiveRoomCompleteEvent) {
        dismiss()
    }

    private fun registerEventBus() {
        // The isRegistered check avoids EventBus's error on registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
