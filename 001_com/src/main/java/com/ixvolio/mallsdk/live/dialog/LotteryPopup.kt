/*
 * Shows a centred lottery popup for a live room, with a countdown, gift details and a join button.
 * showPopupWindow checks that a countdown is still running, then shows the popup and binds its
 * views. It observes viewModel.lotteryInfo, which sets the button label, the click action and the
 * gift fields, and it registers with the countdown singleton so that onTick and onFinish can
 * update the hour, minute and second fields. EventBus is registered when the view is created and
 * unregistered on dismiss; both subscribed events close the popup.
 */
package com.ixvolio.mallsdk.live.dialog

import android.animation.Animator
import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.MallConstants
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.common.event.HongbaoResultPopupShowEvent
import com.ixvolio.mallsdk.common.event.ShowLiveRoomCompleteEvent
import com.ixvolio.mallsdk.common.ui.BaseActivity
import com.ixvolio.mallsdk.common.utils.AppLogger
import com.ixvolio.mallsdk.common.utils.glide.GlideUtils
import com.ixvolio.mallsdk.customview.button.StateButtonView
import com.ixvolio.mallsdk.live.LivePlayViewModel
import com.ixvolio.mallsdk.live.helper.LotteryCountDownTimer
import com.ixvolio.mallsdk.live.listener.LotteryCountDownListenerCallback
import com.ixvolio.mallsdk.live.listener.LotteryCountDownListenerCallbackSingleton
import com.ixvolio.mallsdk.live.model.RedPacketsInfo
import com.ixvolio.mallsdk.mall.listener.MallShareCallbackSingleton
import com.ixvolio.mallsdk.mall.listener.ShareCallbackListener
import com.ixvolio.mallsdk.razerdp.basepopup.BasePopupWindow
import com.ixvolio.mallsdk.razerdp.util.animation.AlphaConfig
import com.ixvolio.mallsdk.razerdp.util.animation.AnimationHelper
import com.ixvolio.mallsdk.razerdp.util.animation.ScaleConfig

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Receives countdown ticks through LotteryCountDownListenerCallback and holds the activity so
 * LiveData observers and share calls can be bound to it.
 */
class LotteryPopup(val activity: BaseActivity) : BasePopupWindow(activity),
    LotteryCountDownListenerCallback {

    /**
     * These are fields rather than locals because onTick and onFinish write to them. They stay
     * null until showPopupWindow binds them, and the safe calls make any earlier tick a no-op.
     */
    private var hourTv: TextView? = null
    private var minuteTv: TextView? = null
    private var secondTv: TextView? = null

    /**
     * Outside touches neither pass through nor dismiss, so the popup closes only from the close
     * button, countdown end or the two EventBus events.
     */
    init {
        popupGravity = Gravity.CENTER
        setOutSideTouchable(false)
        isOutSideDismiss = false
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_lottery_popup)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    @SuppressLint("SetTextI18n")
    fun showPopupWindow(lotteryCountDownTimer: LotteryCountDownTimer?, viewModel: LivePlayViewModel?) {
        // A missing view model, a missing timer or a timer already marked isFinish makes the call
        // return without showing anything.
        viewModel ?: return
        lotteryCountDownTimer?.takeIf { !it.isFinish }  ?: return//无定时器或已结束不显示

        super.showPopupWindow()
        val closeBtn = contentView.findViewById<ImageView>(R.id.close_btn)
        val joinLotteryBtn = contentView.findViewById<StateButtonView>(R.id.join_lottery_btn)
        hourTv = contentView.findViewById(R.id.lottery_countdown_hour_tv)
        minuteTv = contentView.findViewById(R.id.lottery_countdown_minute_tv)
        secondTv = contentView.findViewById(R.id.lottery_countdown_second_tv)
        val giftImg = contentView.findViewById<ImageView>(R.id.lottery_gift_img)
        val giftNameTv = contentView.findViewById<TextView>(R.id.lottery_gift_name_tv)
        val giftPriceTv = contentView.findViewById<TextView>(R.id.lottery_price_tv)
        val joinedCountTv = contentView.findViewById<TextView>(R.id.lottery_amount_tv)

        closeBtn.setOnClickListener {
            this@LotteryPopup.dismiss()
        }

        // Every emission rewrites both the button label and its click listener, so the listener
        // always captures the latest info; a null emission is ignored.
        viewModel.lotteryInfo.observe(activity, { info ->
            info ?: return@observe
            //点击抽奖红包 判断 抽奖条件和是否已参加抽奖
            when (info.condition) {
                // For the share condition, a user who has already joined sees the keep-sharing
                // text, and otherwise sees share-to-join.
                RedPacketsInfo.Condition.SHARE.type -> {
                    //分享才能参与抽奖
                    joinLotteryBtn.text =
                        if (info.hadJoined) contentView.context.getString(R.string.goon_share_improve_the_winning_rate) else contentView.context.getString(
                            R.string.share_live_join_lottery
                        )
                }
                // For the follow condition, joined users are steered to sharing, while others must
                // follow first.
                RedPacketsInfo.Condition.FOLLOW.type -> {
                    joinLotteryBtn.text =
                        if (info.hadJoined) contentView.context.getString(R.string.share_live_improve_the_winning_rate) else contentView.context.getString(
                            R.string.follow_live_join_lottery
                        )
                }
                else -> {
                    // Any other condition offers a plain join, or sharing once the user has
                    // joined.
                    joinLotteryBtn.text =
                        if (info.hadJoined) context.resources.getString(R.string.share_live_improve_the_winning_rate) else context.resources.getString(
                            R.string.join_lottery
                        )
                }
            }

            // The action is chosen by matching the current button text against string resources,
            // so the label doubles as state. If two of these resources ever held equal text, the
            // first matching branch would win. A user who is not logged in gets no action.
            joinLotteryBtn.setOnClickListener {
                //点击立即参与抽奖
                if (!MallContext.isLogin()) return@setOnClickListener
                when (joinLotteryBtn.text) {
                    context.resources.getString(R.string.join_lottery) -> {
                        //参与抽奖，成功后从接口重新获取信息并更新倒计时
                        viewModel.fetchGrabRedPackets(info.redPacketId) {
                            viewModel.getOnTimeRedPacketByRoom()
                        }
                    }
                    context.resources.getString(R.string.follow_live_join_lottery) -> {
                        //先关注 再抽奖
                        viewModel.follow {
                            viewModel.followStatus.value = 1
                            viewModel.fetchGrabRedPackets(info.redPacketId) {
                                //按钮变分享提高中奖率，重新请求红包信息
                                joinLotteryBtn.text = joinLotteryTxtFromFollow(true)
                                viewModel.getOnTimeRedPacketByRoom()
                            }
                        }
                    }
                    // All three share labels lead to the same share flow, whether the user is
                    // joining or improving their odds.
                    context.resources.getString(R.string.share_live_join_lottery), context.resources.getString(
                        R.string.share_live_improve_the_winning_rate
                    ),context.resources.getString(
                        R.string.goon_share_improve_the_winning_rate
                    ) -> {
                        //分享获取抽奖机会
                        var roomInfo = viewModel.mRoomInfo.value
                        // If the room info is null, Kotlin string templates and toString give the
                        // literal text null in the url, the icon and the title.
                        val url = MallConstants.LIVE_ROOM_SHARE_URL + roomInfo?.roomId
                        val icon = roomInfo?.roomIcon.toString()
                        val title = "我刚分享了${roomInfo?.roomName}"
                        val description = "主播推荐超多优惠好物，快来看~"
                        // When no share handler is set as default, the safe call skips sharing
                        // entirely.
                        MallShareCallbackSingleton.default?.onShare(
                            activity,
                            url,
                            icon,
                            title, description, object : ShareCallbackListener {
                                override fun response(success: Boolean) {
                                    AppLogger.getInstance()
                                        .i(LotteryPopup::class.java, "分享结果返回：%s", success)

                                    // A failed share is only logged; the user is not entered into
                                    // the draw.
                                    if (success) {
                                        //分享成功 抽奖 并且刷新 倒计时和礼物信息
                                        viewModel.fetchGrabRedPackets(info.redPacketId) {
                                            viewModel.getOnTimeRedPacketByRoom()
                                        }
                                    }
                                }
                            })
                    }
                }
            }
            GlideUtils.load(giftImg, info.giftImg, R.drawable.ic_default_placeholder)
            giftNameTv.text = info.name.toString()
            // A null price leaves just the currency sign. The flag is OR-ed into the paint flags,
            // so repeated emissions keep a single strike-through.
            giftPriceTv.text = "¥${info.price ?: ""}"
            giftPriceTv.paint.flags = giftPriceTv.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            joinedCountTv.text = "共${info.amount}份 | ${info.joinedUserCount}人已参与"
        })

        // This requests the current red packet, which feeds the observer above, and then
        // subscribes this popup to the shared countdown.
        viewModel.getOnTimeRedPacketByRoom()
        LotteryCountDownListenerCallbackSingleton.register(this)
    }

    /**
     * Returns the share text for true and the follow text for false; the only caller passes true.
     */
    private fun joinLotteryTxtFromFollow(follow: Boolean) = if (follow) contentView.context.getString(R.string.share_live_improve_the_winning_rate) else contentView.context.getString(R.string.follow_live_join_lottery)

    @SuppressLint("SetTextI18n")
    override fun onTick(millisUntilFinished: Long) {
        // Example: 3,725,000 ms gives hours 1, minutes (3725 − 3600) / 60 = 2 and seconds 3725 %
        // 60 = 5, displayed as 01:02:05. Padding is to at least two digits, so 100 hours or more
        // shows three.
        val hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
        val minutes: Long = (millisUntilFinished / 1000 - hours * 3600) / 60
        val seconds: Long = millisUntilFinished / 1000 % 60

        val hourStr = "%02d".format(hours)
        val minutesStr = "%02d".format(minutes)
        val secondStr = "%02d".format(seconds)
        hourTv?.apply {
            text = hourStr
        }
        minuteTv?.text = minutesStr
        secondTv?.text = secondStr
    }

    /**
     * The display is zeroed before dismissing, in case the last tick left a non-zero second.
     */
    override fun onFinish() {
        hourTv?.text = "00"
        minuteTv?.text = "00"
        secondTv?.text = "00"
        dismiss()
    }

    /**
     * EventBus is registered here, once the content view exists; the isRegistered check keeps a
     * repeat call from registering twice.
     */
    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        registerEventBus()
    }

    /**
     * Unregistering on every dismiss stops later events from reaching a hidden popup.
     */
    override fun onDismiss() {
        super.onDismiss()
        unregisterEventBus()
    }


    /**
     * 自定义进入动画
     */
    override fun onCreateShowAnimator(): Animator {
        // The popup scales in from the centre over 250 ms with an overshoot.
        return AnimationHelper.asAnimator().withScale(ScaleConfig.CENTER)
            .toShow()
            .apply {
                duration = 250
                interpolator = OvershootInterpolator()
            }
    }

    /**
     * 自定义退出动画
     */
    override fun onCreateDismissAnimation(): Animation {
        // On dismiss the popup fades out over 300 ms.
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.OUT)
            .toDismiss()
            .apply {
                duration = 300
            }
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

    @Subscribe
    fun onHongbaoResultPopupShowEvent(event: HongbaoResultPopupShowEvent) {
        // A red-packet result popup replaces this one.
        dismiss()
    }

    @Subscribe
    fun onShowLiveRoomCompleteEvent(event: ShowLiveRoomCompleteEvent) {
        // Dismisses this popup whenever a ShowLiveRoomCompleteEvent is posted.
        dismiss()
    }
}
