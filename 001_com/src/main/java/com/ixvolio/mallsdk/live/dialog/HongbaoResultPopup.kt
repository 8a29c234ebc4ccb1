/*
 * Shows the centred result popup after a red-packet grab, filling either a success layout or a
 * failure layout from the view model's current result. The caller invokes showPopupWindow with a
 * LivePlayViewModel. It shows the window, looks up the views, picks the coupon or gift sub-layout
 * for a success, and wires the buttons so that each path ends in dismiss. While the content view
 * exists the popup is subscribed to EventBus, so a ShowLiveRoomCompleteEvent closes it; the
 * subscription starts in onViewCreated and ends in onDismiss. After filling the views it posts
 * HongbaoResultPopupShowEvent so other listeners know it is on screen.
 */
package com.ixvolio.mallsdk.live.dialog

import android.animation.Animator
import android.content.DialogInterface
import android.graphics.Paint
import android.text.Editable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.event.HongbaoResultPopupShowEvent
import com.ixvolio.mallsdk.common.event.ShowLiveRoomCompleteEvent
import com.ixvolio.mallsdk.common.net.Api
import com.ixvolio.mallsdk.common.ui.BaseActivity
import com.ixvolio.mallsdk.common.ui.dialog.DialogUtil
import com.ixvolio.mallsdk.common.utils.glide.GlideUtils
import com.ixvolio.mallsdk.common.utils.gone
import com.ixvolio.mallsdk.common.utils.visible
import com.ixvolio.mallsdk.customview.OppoSansTextView
import com.ixvolio.mallsdk.live.LivePlayViewModel
import com.ixvolio.mallsdk.mall.MallActivity
import com.ixvolio.mallsdk.razerdp.basepopup.BasePopupWindow
import com.ixvolio.mallsdk.razerdp.util.animation.AlphaConfig
import com.ixvolio.mallsdk.razerdp.util.animation.AnimationHelper
import com.ixvolio.mallsdk.razerdp.util.animation.ScaleConfig
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HongbaoResultPopup(val activity: BaseActivity) : BasePopupWindow(activity) {

    /**
     * Outside taps neither pass through nor close the popup, so it closes only through its own
     * buttons or the completion event.
     */
    init {
        setPopupGravity(Gravity.CENTER)
        setOutSideTouchable(false)
        setOutSideDismiss(false)
    }

    /**
     * Scales in from the centre over 250 ms; the overshoot interpolator makes it briefly grow past
     * full size before settling.
     */
    override fun onCreateShowAnimator(): Animator? {
        return AnimationHelper.asAnimator()
            .withScale(ScaleConfig.CENTER)
            .toShow()
            .apply {
                setDuration(250)
                setInterpolator(OvershootInterpolator())
            }
    }

    /**
     * Dismissal is a 300 ms fade-out, not the reverse of the show scale.
     */
    override fun onCreateDismissAnimation(): Animation? {
        return AnimationHelper.asAnimation()
            .withAlpha(AlphaConfig.OUT)
            .toDismiss()
            .apply {
                setDuration(300)
            }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_hongbao_result_popup)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        registerEventBus()
    }

    override fun onDismiss() {
        super.onDismiss()
        unregisterEventBus()
    }

    fun showPopupWindow(viewModel: LivePlayViewModel) {

        // With no result in the view model, the popup is not shown and no event is posted.
        val hongbaoResult = viewModel.hongbaoResult.value ?: return
        super.showPopupWindow()
        val closeIv = contentView.findViewById<ImageView>(R.id.hongbao_result_close_img)
        //抢红包成功
        val resultSuccessLy = contentView.findViewById<ViewGroup>(R.id.hongbao_result_success_ly)
        val resultSuccessBtn = contentView.findViewById<TextView>(R.id.hongbao_result_success_btn)
        val couponInfoLy = contentView.findViewById<ViewGroup>(R.id.hongbao_result_coupon_info_ly)
        val couponAmount = contentView.findViewById<OppoSansTextView>(R.id.coupon_amount)
        val couponQuota = contentView.findViewById<TextView>(R.id.coupon_quota)
        val giftInfoLy = contentView.findViewById<ViewGroup>(R.id.hongbao_result_gift_info_ly)
        val giftImg = contentView.findViewById<ImageView>(R.id.gift_img)
        val giftNameTv = contentView.findViewById<TextView>(R.id.gift_name_tv)
        val giftPriceTv = contentView.findViewById<TextView>(R.id.gift_price_tv)
        //抢红包失败
        val resultFailLy = contentView.findViewById<ViewGroup>(R.id.hongbao_result_fail_ly)
        val resultFailBtn = contentView.findViewById<TextView>(R.id.hongbao_result_fail_btn)

        // This is the default close action; the gift branch below replaces it with a confirmation
        // dialog.
        closeIv.setOnClickListener {
            dismiss()
        }
        if (hongbaoResult.hadLucky) {
            visible(resultSuccessLy)
            gone(resultFailLy)
            if (hongbaoResult.isCoupon) {
                val couponInfo = hongbaoResult.couponInfo
                gone(giftInfoLy)
                visible(couponInfoLy)
                // Only the integer part is shown. An amount of 10.5 becomes "10.5", splits into
                // ["10", "5"] and displays 10, while a null amount gives "" and an empty label.
                val amountStr = couponInfo?.amount?.toString() ?: ""
                val amountStrs = amountStr.split(".")
                couponAmount.text = if (amountStrs.size >= 2) amountStrs[0] else amountStr
                couponQuota.text = couponInfo?.couponInfo.toString()
                resultSuccessBtn.text = "真棒"
                resultSuccessBtn.setOnClickListener {
                    dismiss()
                }
            } else {
                val giftInfo = hongbaoResult.giftInfo
                gone(couponInfoLy)
                visible(giftInfoLy)
                GlideUtils.load(giftImg, giftInfo?.giftImg, R.drawable.ic_default_placeholder, 5f)
                giftNameTv.text = giftInfo?.giftName ?: ""
                giftPriceTv.text = "¥" + (giftInfo?.price ?: "")
                // The flag is OR-ed in so the paint's existing flags stay set while the price gets
                // a strike-through.
                giftPriceTv.paint.flags = giftPriceTv.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG //中横线
                resultSuccessBtn.text = "填写地址"
                resultSuccessBtn.setOnClickListener {
                    // redId ties the address page to this prize; the popup closes right after the
                    // mall page is started.
                    val url = "${Api.ADDRESS_MANAGEMENT}?statusBarTextType=1&redId=${hongbaoResult.redId}"
                    MallActivity.startActivity(context, url)
                    dismiss()
                }
                // Leaving a gift result asks for confirmation first; only the left-button callback
                // dismisses, and the right one leaves the popup open.
                closeIv.setOnClickListener {
                    DialogUtil.showNormalDialog(activity,
                        "提示",
                        "退出将放弃本次奖品",
                        "确定",
                        true,
                        "取消",
                        false,
                        true,
                        object : DialogUtil.DialogListener {
                            override fun onLeftClick(dialog: DialogInterface?) {
                                dismiss()
                            }

                            override fun onRightClick(dialog: DialogInterface?, editable: Editable?) {

                            }
                        })
                }
            }
        } else {
            gone(resultSuccessLy)
            visible(resultFailLy)
            resultFailBtn.setOnClickListener {
                dismiss()
            }
        }
        // Posted for every shown result, success or failure, after the views are filled.
        EventBus.getDefault().post(HongbaoResultPopupShowEvent())
    }

    /**
     * Runs while the popup is registered and closes it when the live room reports completion.
     */
    @Subscribe
    fun onShowLiveRoomCompleteEvent(event: ShowLiveRoomCompleteEvent) {
        dismiss()
    }

    /**
     * The isRegistered check guards against registering twice, which EventBus rejects with an
     * exception.
     */
    private fun registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * This is guarded the same way, so a dismiss without an earlier registration does nothing
     * here.
     */
    private fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

}
