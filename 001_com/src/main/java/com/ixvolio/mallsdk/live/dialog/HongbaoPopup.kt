/*
 * Centred popup for a red packet. showPopupWindow fills it from a HongbaoInfo and wires its close
 * and grab buttons, and a grab goes through LivePlayViewModel. The popup listens on EventBus for
 * the live room's completion: it registers when its content view is created and unregisters on
 * dismiss. It scales in with an overshoot and fades out.
 */
package com.ixvolio.mallsdk.live.dialog

import android.animation.Animator
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.common.event.ShowLiveRoomCompleteEvent
import com.ixvolio.mallsdk.common.ui.BaseActivity
import com.ixvolio.mallsdk.common.utils.glide.GlideUtils
import com.ixvolio.mallsdk.common.utils.gone
import com.ixvolio.mallsdk.common.utils.visible
import com.ixvolio.mallsdk.live.LivePlayViewModel
import com.ixvolio.mallsdk.live.model.HongbaoInfo
import com.ixvolio.mallsdk.razerdp.basepopup.BasePopupWindow
import com.ixvolio.mallsdk.razerdp.util.animation.AlphaConfig
import com.ixvolio.mallsdk.razerdp.util.animation.AnimationHelper
import com.ixvolio.mallsdk.razerdp.util.animation.ScaleConfig
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 红包弹窗: the red packet the anchor sent (push 5), with its coupon (category 0) or gift; grabbing it joins the draw,
 * whose result comes as its own push. It closes when the live room completes.
 */
class HongbaoPopup(val activity: BaseActivity) : BasePopupWindow(activity) {

    /**
     * Outside taps neither dismiss it nor reach the views beneath, so only the close button, a
     * grab callback or the completion event can close it.
     */
    init {
        setPopupGravity(Gravity.CENTER)
        setOutSideTouchable(false)
        setOutSideDismiss(false)
    }

    override fun onCreateShowAnimator(): Animator? {
        // A 250 ms scale-in from the centre; the overshoot swells it slightly past full size
        // before it settles.
        return AnimationHelper.asAnimator()
            .withScale(ScaleConfig.CENTER)
            .toShow()
            .apply {
                setDuration(250)
                setInterpolator(OvershootInterpolator())
            }
    }

    override fun onCreateDismissAnimation(): Animation? {
        // A 300 ms fade-out.
        return AnimationHelper.asAnimation()
            .withAlpha(AlphaConfig.OUT)
            .toDismiss()
            .apply {
                setDuration(300)
            }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_hongbao_popup)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        // The isRegistered checks make a repeated register or unregister harmless; EventBus throws
        // if the same subscriber registers twice.
        registerEventBus()
    }

    override fun onDismiss() {
        super.onDismiss()
        unregisterEventBus()
    }

    fun showPopupWindow(info: HongbaoInfo, viewModel: LivePlayViewModel?) {
        // Shown first, then filled. The listeners are set again on each call, so they capture this
        // call's info and viewModel.
        super.showPopupWindow()
        // A null name or description shows as empty text rather than the word null.
        contentView.findViewById<TextView>(R.id.hongbao_name_tv).text = info.name ?: ""
        contentView.findViewById<TextView>(R.id.hongbao_desc_tv).text = info.desc ?: ""
        val couponTv = contentView.findViewById<TextView>(R.id.hongbao_coupon_tv)
        val giftLy = contentView.findViewById<ViewGroup>(R.id.hongbao_gift_ly)
        // Category 0 shows the coupon text and hides the gift row; any other category shows the
        // gift image and name instead.
        if (info.category == 0) {
            gone(giftLy)
            visible(couponTv)
            couponTv.text = info.couponInfo?.couponInfo ?: ""
        } else {
            gone(couponTv)
            visible(giftLy)
            GlideUtils.load(contentView.findViewById<ImageView>(R.id.hongbao_gift_img), info.giftInfo?.giftImg,
                R.drawable.ic_default_placeholder, 5f)
            contentView.findViewById<TextView>(R.id.hongbao_gift_name_tv).text = info.giftInfo?.giftName ?: ""
        }
        contentView.findViewById<ImageView>(R.id.hongbao_close_img).setOnClickListener {
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.hongbao_grab_btn).setOnClickListener {
            // A tap from a user who is not logged in does nothing here; no login is requested.
            if (!MallContext.isLogin()) return@setOnClickListener
            // The popup closes only when fetchGrabRedPackets calls back; with a null viewModel the
            // tap does nothing.
            viewModel?.fetchGrabRedPackets(info.id.toString()) {
                dismiss()
            }
        }
    }

    /**
     * With EventBus's default thread mode this runs on the thread that posted the event.
     */
    @Subscribe
    fun onShowLiveRoomCompleteEvent(event: ShowLiveRoomCompleteEvent) {
        dismiss()
    }

    private fun registerEventBus() {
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
