/*
 * Shows a centred popup with the draw result held in LivePlayViewModel.hongbaoResult, in one of
 * three layouts: coupon won, physical gift won, or nothing won. showPopupWindow reads the result,
 * shows the window, switches layout visibility, binds the button and close listeners, and then
 * posts HongbaoResultPopupShowEvent. The popup is subscribed to the default EventBus from
 * onViewCreated until onDismiss, and during that time a ShowLiveRoomCompleteEvent dismisses it. A
 * touch outside never closes it. It opens with a 250 ms overshoot scale and closes with a 300 ms
 * fade.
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
import com.ixvolio.mallsdk.common.utils.gone
import com.ixvolio.mallsdk.common.utils.visible
import com.ixvolio.mallsdk.common.utils.glide.GlideUtils
import com.ixvolio.mallsdk.customview.OppoSansTextView
import com.ixvolio.mallsdk.live.LivePlayViewModel
import com.ixvolio.mallsdk.mall.MallActivity
import com.ixvolio.mallsdk.razerdp.basepopup.BasePopupWindow
import com.ixvolio.mallsdk.razerdp.util.animation.AlphaConfig
import com.ixvolio.mallsdk.razerdp.util.animation.AnimationHelper
import com.ixvolio.mallsdk.razerdp.util.animation.ScaleConfig

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LotteryResultPopup(val activity: BaseActivity) : BasePopupWindow(activity) {

    /**
     * With outside touch and outside dismiss turned off, only the close image, the result buttons
     * or the EventBus event can close the popup.
     */
    init {
        popupGravity = Gravity.CENTER
        isOutSideTouchable = false
        setOutSideDismiss(false)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_hongbao_result_popup)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        // The isRegistered check keeps a repeated onViewCreated from registering twice. onDismiss
        // undoes the registration.
        registerEventBus()
    }

    override fun onDismiss() {
        super.onDismiss()
        unregisterEventBus()
    }

    fun showPopupWindow(viewModel: LivePlayViewModel) {
        // A null result returns early: nothing is shown and no event is posted.
        val result = viewModel.hongbaoResult.value ?: return
        super.showPopupWindow()

        val closeIv = contentView.findViewById<ImageView>(R.id.hongbao_result_close_img)
        val resultSuccessLy = contentView.findViewById<ViewGroup>(R.id.hongbao_result_success_ly)
        val resultSuccessBtn = contentView.findViewById<TextView>(R.id.hongbao_result_success_btn)

        // 优惠券
        val couponInfoLy = contentView.findViewById<ViewGroup>(R.id.hongbao_result_coupon_info_ly)
        val couponAmount = contentView.findViewById<OppoSansTextView>(R.id.coupon_amount)
        val couponQuota = contentView.findViewById<TextView>(R.id.coupon_quota)

        // 实物
        val giftInfoLy = contentView.findViewById<ViewGroup>(R.id.hongbao_result_gift_info_ly)
        val giftImg = contentView.findViewById<ImageView>(R.id.gift_img)
        val giftNameTv = contentView.findViewById<TextView>(R.id.gift_name_tv)
        val giftPriceTv = contentView.findViewById<TextView>(R.id.gift_price_tv)

        // 没有中奖
        val resultFailLy = contentView.findViewById<ViewGroup>(R.id.hongbao_result_fail_ly)
        val resultFailBtn = contentView.findViewById<TextView>(R.id.hongbao_result_fail_btn)

        // Default close behaviour. The gift branch below replaces this listener with a
        // confirmation dialog.
        closeIv.setOnClickListener {
            dismiss()
        }

        if (result.hadLucky){        // 中奖
            // 管理布局
            visible(resultSuccessLy)
            gone(resultFailLy)
            // 是否是优惠券
            if (result.isCoupon) {
                val couponInfo = result.couponInfo
                gone(giftInfoLy)
                visible(couponInfoLy)
                // Only the whole-number part of the amount is shown. For example, "50.00" splits
                // into ["50","00"] and shows "50". "50" has no dot and shows as is. A null
                // couponInfo or amount shows an empty string.
                val amountStr = (couponInfo?.amount ?: "").toString()
                val amountStrs = amountStr.split(".")
                couponAmount.text = if (amountStrs.size >= 2) amountStrs[0] else amountStr   // 面额
                // toString on a null value gives the text "null", so a missing couponInfo shows
                // that word here.
                couponQuota.text = couponInfo?.couponInfo.toString()     // 满减
                resultSuccessBtn.text = "真棒"
                resultSuccessBtn.setOnClickListener {
                    dismiss()
                }
            }
            else {
                val giftInfo = result.giftInfo
                gone(couponInfoLy)
                visible(giftInfoLy)
                GlideUtils.load(giftImg, giftInfo?.giftImg, R.drawable.ic_default_placeholder, 5f)   // 图片
                giftNameTv.text = giftInfo?.giftName ?: ""                       // 标题
                // A null price leaves only "¥". The strike-through flag below is OR-ed in, so the
                // paint's other flags are kept.
                giftPriceTv.text = "¥" + (giftInfo?.price ?: "")                 // 价格
                giftPriceTv.paint.flags = giftPriceTv.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG // 划线
                resultSuccessBtn.text = "填写地址"
                resultSuccessBtn.setOnClickListener {
                    // For example, redId 42 gives Api.ADDRESS_MANAGEMENT +
                    // "?statusBarTextType=1&redId=42". The popup is dismissed after MallActivity
                    // is started.
                    val param = "?statusBarTextType=1&redId=" + result.redId
                    val url = Api.ADDRESS_MANAGEMENT + param
                    MallActivity.startActivity(context, url)
                    dismiss()
                }
                // 退出
                closeIv.setOnClickListener {
                    DialogUtil.showNormalDialog(activity, "提示", "退出将放弃本次奖品", "确定", true, "取消", false,
                        true, object :DialogUtil.DialogListener {
                            override fun onLeftClick(dialog: DialogInterface ?) {
                                 dismiss()
                            }

                            override fun onRightClick(dialog: DialogInterface?, editable: Editable?) {
                            }
                        })
                }
            }
        } else {                   // 未中奖
            // 管理布局
            gone(resultSuccessLy)
            visible(resultFailLy)
            resultFailBtn.setOnClickListener {
                dismiss()
            }
        }

        // Posted after every show with a non-null result, whichever layout was chosen.
        EventBus.getDefault().post(HongbaoResultPopupShowEvent())
    }

    // 入场动画
    override fun onCreateShowAnimator(): Animator {
        // Scales in from the centre over 250 ms. OvershootInterpolator briefly goes past full size
        // before settling.
        return AnimationHelper.asAnimator().withScale(ScaleConfig.CENTER).toShow().apply {
            duration = 250
            interpolator = OvershootInterpolator()
        }
    }

    // 离场动画
    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.OUT).toDismiss().apply {
            duration = 300
        }
    }

    /**
     * Delivered only while registered, from onViewCreated until onDismiss unregisters this popup.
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
