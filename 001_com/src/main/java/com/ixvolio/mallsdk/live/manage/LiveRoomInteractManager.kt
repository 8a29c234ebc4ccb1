/*
 * Builds and drives the interactive overlay of a live room screen: it inflates the layout, binds
 * view-model LiveData to views, and turns user taps into view-model calls, dialogs and EventBus
 * events. initialize must run first. It starts the room message worker, hands the message list to
 * RoomMsgManager, registers the observers against the activity's lifecycle, and then fires the
 * first fetches, whose results come back through those observers. RoomSendTextEvent is handled
 * only between onShow, which registers with EventBus, and onHide, which unregisters. Observers,
 * click handlers and helpers share the cached roomInfo, the like combo counter, the lottery-click
 * flag and the lottery shake animator.
 */
package com.ixvolio.mallsdk.live.manage

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.os.Handler
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.MallConstants
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.common.event.LivePlayFinishEvent
import com.ixvolio.mallsdk.common.event.OpenGoodsDetailEvent
import com.ixvolio.mallsdk.common.event.OpenHalfSizeCouponEvent
import com.ixvolio.mallsdk.common.event.OpenHalfSizeGoodsDetailEvent
import com.ixvolio.mallsdk.common.event.RoomSendTextEvent
import com.ixvolio.mallsdk.common.net.HostUtils
import com.ixvolio.mallsdk.common.ui.BaseActivity
import com.ixvolio.mallsdk.common.ui.ScreenView
import com.ixvolio.mallsdk.common.utils.DateUtils
import com.ixvolio.mallsdk.common.utils.LiveCalendarUtil
import com.ixvolio.mallsdk.common.utils.NumberUtil
import com.ixvolio.mallsdk.common.utils.ScreenUtils
import com.ixvolio.mallsdk.common.utils.SharedPreferencesUtils
import com.ixvolio.mallsdk.common.utils.VibrateHelp
import com.ixvolio.mallsdk.common.utils.countFormatTenThousand
import com.ixvolio.mallsdk.common.utils.countFormatTenThousandW
import com.ixvolio.mallsdk.common.utils.countdownString
import com.ixvolio.mallsdk.common.utils.dp
import com.ixvolio.mallsdk.common.utils.gone
import com.ixvolio.mallsdk.common.utils.postDelayMainExecute
import com.ixvolio.mallsdk.common.utils.setMargins
import com.ixvolio.mallsdk.common.utils.showToast
import com.ixvolio.mallsdk.common.utils.visible
import com.ixvolio.mallsdk.common.utils.glide.CircleImageDrawable
import com.ixvolio.mallsdk.common.utils.glide.GlideUtils
import com.ixvolio.mallsdk.customview.FollowAnimationButton
import com.ixvolio.mallsdk.customview.OppoSansTextView
import com.ixvolio.mallsdk.customview.marqueeview.MarqueeView
import com.ixvolio.mallsdk.live.LivePlayViewModel
import com.ixvolio.mallsdk.live.LiveRoomWebActivity
import com.ixvolio.mallsdk.live.dialog.AppointmentBottomSheetDialog
import com.ixvolio.mallsdk.live.dialog.GoodsBottomSheetDialog
import com.ixvolio.mallsdk.live.dialog.HongbaoPopup
import com.ixvolio.mallsdk.live.dialog.HongbaoResultPopup
import com.ixvolio.mallsdk.live.dialog.LotteryPopup
import com.ixvolio.mallsdk.live.dialog.LotteryRemindBottomSheetDialog
import com.ixvolio.mallsdk.live.dialog.LotteryResultPopup
import com.ixvolio.mallsdk.live.helper.LotteryCountDownTimer
import com.ixvolio.mallsdk.live.model.GoodsInfo
import com.ixvolio.mallsdk.live.model.HongbaoInfo
import com.ixvolio.mallsdk.live.model.HongbaoResult
import com.ixvolio.mallsdk.live.model.LotteryInfo
import com.ixvolio.mallsdk.live.model.RoomInfo
import com.ixvolio.mallsdk.live.model.StickerItem
import com.ixvolio.mallsdk.live.model.UserAccessMessage
import com.ixvolio.mallsdk.live.view.LiveHeartView
import com.ixvolio.mallsdk.live.view.LiveRoomBannerView
import com.ixvolio.mallsdk.live.view.NoticeMessageView
import com.ixvolio.mallsdk.live.view.StickerLayout
import com.ixvolio.mallsdk.mall.data.ReminderBean
import com.ixvolio.mallsdk.mall.listener.MallShareCallbackSingleton
import com.ixvolio.mallsdk.mall.manager.EmojiEditTextManager
import com.ixvolio.mallsdk.service.ServiceFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Owns the overlay views and their listeners. When viewModel is null, the views and click
 * listeners are still set up, but no observers are registered and no data is fetched, so the
 * overlay stays at its layout defaults.
 */
class LiveRoomInteractManager(
    activity: BaseActivity,
    private val viewModel: LivePlayViewModel?
) : ScreenView(activity) {

    /**
     * Chat input helper, created in initialize. Its callback sends the typed text as a barrage and
     * logs the send for analytics. The marquee click opens it.
     */
    private var emojiEditTextManager: EmojiEditTextManager? = null

    /**
     * Adapter-side manager of the message RecyclerView. It is also set as the message worker's
     * msgListListener, so incoming room messages reach the list through it.
     */
    private var roomMsgManager: RoomMsgManager? = null

    /**
     * Last RoomInfo emitted by mRoomInfo. showGrassSkills reads it and does nothing while it is
     * still null.
     */
    private var roomInfo: RoomInfo? = null

    /**
     * 是否第一次显示直播种草解密
     */
    private var isFirstShowGrassSkillsPopup = true

    /**
     * Passed as-is to LotteryPopup when the lottery box is tapped, so the popup sees whatever
     * timer is current, possibly null. releaseCountDown cancels and clears it.
     */
    internal var lotteryCountDownTimer: LotteryCountDownTimer? = null

    /**
     * 是否点击抽奖宝箱
     */
    private var isLotteryClick = false

    /**
     * Sets up the layout, the observers, the initial requests and every click listener. Observers
     * are tied to the activity's lifecycle, so calling this twice would register them twice.
     */
    override fun initialize() {
        inflateRoot(R.layout.layout_live_room_interact)

        // The status bar height is added to the top bar's padding and the pendant's margin so both
        // sit below the status bar. For example, a 24dp status bar gives the top bar 34dp of top
        // padding and the pendant a 79dp top margin.
        val statusHeight = ScreenUtils.getStatusHeight(activity)
        containerView.findViewById<FrameLayout>(R.id.live_top_ly)
            .setPadding(16.dp, 10.dp + statusHeight, 16.dp, 0)

        setMargins(containerView.findViewById<LinearLayout>(R.id.live_pendant_ly), 0, statusHeight + 55.dp, 0, 0)

        emojiEditTextManager = EmojiEditTextManager(activity, viewModel) { input ->
            viewModel?.sendBarrage(input)
            viewModel?.sendAnalyWeb("live_clickChatSend")
        }
        viewModel?.let {
            // The worker is started before the manager is attached as its listener, so messages
            // can arrive before a listener is set.
            it.roomMsgWorker.start()
            val msgList: RecyclerView = containerView.findViewById(R.id.msg_list)
            val msgListBtn: TextView = containerView.findViewById(R.id.msg_list_btn)
            roomMsgManager = RoomMsgManager(msgList, msgListBtn, it)
            it.roomMsgWorker.msgListListener = roomMsgManager

            // Handles each RoomInfo emission. It caches the info, republishes the derived values
            // (online count, session, stickers, like count) into their own LiveData, and fills in
            // the header views directly.
            it.mRoomInfo.observe(activity) { info ->
                roomInfo = info

                // A null online count becomes 0, so the onlineCount observer always receives a
                // number here.
                viewModel.onlineCount.value = roomInfo?.onlineCount ?: 0
                val defaultRoomDrawable = CircleImageDrawable(
                    BitmapFactory.decodeResource(
                        activity.resources,
                        R.drawable.ic_default_placeholder
                    )
                )
                Glide.with(containerView.findViewById<ImageView>(R.id.live_room_img))
                    .load(roomInfo?.roomIcon)
                    .placeholder(defaultRoomDrawable)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(containerView.findViewById(R.id.live_room_img))
                containerView.findViewById<TextView>(R.id.room_name_tv).text =
                    roomInfo?.roomName ?: ""

                // Session goods are fetched only when the room carries session info, and only
                // after sessionInfo has been set.
                if (roomInfo?.sessionInfo != null) {
                    viewModel.sessionInfo.value = roomInfo?.getSessionInfo()
                    viewModel.fetchLiveSessionGoods()
                }

                // Decal key "0" feeds the top sticker and key "1" the bottom one. When the map is
                // null or empty both are left untouched, so stickers from an earlier emission stay
                // on screen.
                if (!roomInfo?.decalsInfoMap.isNullOrEmpty()) {
                    val topStickerItem: StickerItem? = roomInfo?.decalsInfoMap?.get("0")
                    val bottomStickerItem: StickerItem? = roomInfo?.decalsInfoMap?.get("1")
                    viewModel.topStickerItem.value = topStickerItem
                    viewModel.bottomStickerItem.value = bottomStickerItem
                }

                val liveSite = roomInfo?.liveSite
                if (!liveSite.isNullOrEmpty()) {
                    // The site is shown with a trailing " | " separator. When the site is empty
                    // the previous text stays as it is.
                    containerView.findViewById<TextView>(R.id.live_site_tv).text = "$liveSite | "
                }

                viewModel.likeNum.value = roomInfo?.likeNum

                roomInfo?.noticeMsg?.let { msg ->
                    if (msg.isNotEmpty()) {
                        // The notice event is posted from the view's message queue rather than
                        // straight away, which defers it until after the current pass over the UI
                        // thread.
                        containerView.findViewById<NoticeMessageView>(R.id.notice_message_view)
                            .post {
                                EventBus.getDefault()
                                    .post(NoticeMessageView.NoticeMessageEvent(msg))
                            }
                    }
                }

                // The assistant button is only ever made visible here and is never hidden again by
                // this code.
                if (roomInfo?.hasLiveQa == true){
                    containerView.findViewById<ImageView>(R.id.assistant_iv).visible()
                }
            }

            // A null, zero or negative like count hides the counter. A positive count is formatted
            // with countFormatTenThousandW.
            it.likeNum.observe(activity) { likeNum: Int? ->
                if (likeNum != null && likeNum > 0) {
                    containerView.findViewById<TextView>(R.id.live_like_num_tv).text =
                        likeNum.countFormatTenThousandW()
                    containerView.findViewById<TextView>(R.id.live_like_num_tv).visible()
                } else {
                    containerView.findViewById<TextView>(R.id.live_like_num_tv).gone()
                }
            }

            it.topStickerItem.observe(activity) { stickerItem ->
                containerView.findViewById<StickerLayout>(R.id.sticker_ly)
                    .bindTopStickerImage(stickerItem)
            }
            it.bottomStickerItem.observe(activity) { stickerItem ->
                containerView.findViewById<StickerLayout>(R.id.sticker_ly)
                    .bindBottomStickerImage(stickerItem)
            }

            // The badge shows "0" for a null or empty goods list, otherwise the list size. For
            // example, 12 goods show "12".
            it.goodsList.observe(activity) { goodsList ->
                containerView.findViewById<TextView>(R.id.goods_sum_tv).text =
                    if (goodsList.isNullOrEmpty()) "0" else goodsList.size.toString()
            }

            it.onlineCount.observe(activity) { onlineCount ->
                updateOnLineCount(onlineCount!!)
            }

            // Null emissions are skipped. Every non-null HongbaoInfo opens a new HongbaoPopup.
            it.hongbaoInfo.observe(activity) { info: HongbaoInfo? ->
                info ?: return@observe

                HongbaoPopup(activity).showPopupWindow(info, viewModel)
            }

            // The container is cleared on every emission, so a null value just removes the current
            // card.
            it.activeGoods.observe(activity) { goods ->
                containerView.findViewById<FrameLayout>(R.id.live_active_goods_ly).removeAllViews()

                if (goods != null) {
                    val view = getActiveGoodsView(goods)
                    containerView.findViewById<FrameLayout>(R.id.live_active_goods_ly).addView(view)
                    // The params are copied only after addView. The card was inflated without a
                    // parent, and addView supplies default layout params when a child has none, so
                    // view.layoutParams is filled in by this point. The card is then sized to 230
                    // by 84 dp with a 16dp margin on every side.
                    val layoutParams: FrameLayout.LayoutParams =
                        FrameLayout.LayoutParams(view.layoutParams)
                    layoutParams.setMargins(16.dp, 16.dp, 16.dp, 16.dp)
                    layoutParams.width = 230.dp
                    layoutParams.height = 84.dp
                    view.layoutParams = layoutParams
                }
            }

            // A status of 1 hides the follow button. Any other value, including null, shows it.
            it.followStatus.observe(activity) { followStatus ->
                containerView.findViewById<FollowAnimationButton>(R.id.follow_btn).visibility =
                    if (followStatus == 1) View.GONE else View.VISIBLE
            }

            // Lottery info is handled by a separate observer class that receives this manager, and
            // through it the lottery timer and shake animator fields.
            it.lotteryInfo.observe(activity, LotteryInfoObserver(this))

            it.hongbaoResult.observe(activity) { result: HongbaoResult? ->
                result ?: return@observe

                // The isCoupon flag picks the result popup. Null results are ignored.
                if (result.isCoupon) {
                    HongbaoResultPopup(activity).showPopupWindow(viewModel)
                } else {
                    LotteryResultPopup(activity).showPopupWindow(viewModel)
                }
            }

            // The coupon entry is shown only while the coupon list is non-empty.
            it.couponList.observe(activity) { couponList ->
                val liveCouponLy = containerView.findViewById<FrameLayout>(R.id.live_coupon_ly)
                if (couponList.isNullOrEmpty()) {
                    liveCouponLy.gone()
                } else {
                    liveCouponLy.visible()
                }
            }

            it.liveRoomBanner.observe(activity) { bannerList ->
                bannerList?.let { list ->
                    containerView.findViewById<LiveRoomBannerView>(R.id.live_banner_view)
                        .setData(activity, list, viewModel.mRoomID)
                }
            }

            // With no quick messages the marquee shows a single prompt string. Otherwise it cycles
            // the message texts, with a null msg shown as an empty string.
            it.swiftMsgList.observe(activity) { swiftMsgList ->
                if (swiftMsgList.isNullOrEmpty()) {
                    containerView.findViewById<MarqueeView>(R.id.live_chat_mv)
                        .startWithText(activity.getString(R.string.ask_the_anchor))
                } else {
                    val list = ArrayList<String>()
                    swiftMsgList.forEach { swiftMsg ->
                        val msg = swiftMsg.msg ?: ""
                        list.add(msg)
                    }
                    containerView.findViewById<MarqueeView>(R.id.live_chat_mv).startWithList(list)
                }
            }
        }

        // Anchor, per-user room info and next-session requests are sent only for a logged-in user.
        // The remaining four are sent in every case.
        if (MallContext.isLogin(false)) {
            viewModel?.getAnchorList()
            viewModel?.getRoomInfoByUser()
            viewModel?.nextAdvanceSessionInfo()
        }
        viewModel?.getCouponListByLiveSession()
        viewModel?.getOnTimeRedPacketByRoom()
        viewModel?.getLiveRoomBanner()
        viewModel?.getSwiftMsgList()

        //优惠券
        containerView.findViewById<FrameLayout>(R.id.live_coupon_ly).setOnClickListener {
            // Like the other guarded handlers below, this one does nothing when
            // MallContext.isLogin() returns false.
            if (!MallContext.isLogin()) return@setOnClickListener

            viewModel?.sendAnalyWeb("live_clickShopbagCoupon")
            EventBus.getDefault().post(OpenHalfSizeCouponEvent())
        }

        //抽奖宝箱
        containerView.findViewById<ConstraintLayout>(R.id.lottery_countdown_ly).setOnClickListener {
            // The flag is never reset in this class. Once the box has been tapped,
            // startShakeByViewAnim always returns null for this manager.
            isLotteryClick = true
            endLotteryObjectAnimator()

            LotteryPopup(activity).showPopupWindow(lotteryCountDownTimer, viewModel)
        }

        //点击点赞
        containerView.findViewById<ConstraintLayout>(R.id.live_like_btn).setOnClickListener {
            if (!MallContext.isLogin()) return@setOnClickListener

            // The like logic runs in onAnimationStart of the press animation, not at tap time.
            // Each tap adds a heart, bumps the local like count and extends a 500ms debounce. A
            // burst of taps is reported as one sendLikeMessage carrying the combo size. For
            // example, three taps 200ms apart send one message with 3, 500ms after the last tap.
            scaleAnimation(it) {
                containerView.findViewById<LiveHeartView>(R.id.live_heart_ly).addMyLikeView()
                viewModel?.addLikeNum(1)
                likeCombo += 1
                likeHandler.removeCallbacks(likeRunnable)
                // The special heart animation fires only on the fifth tap of a burst. Taps after
                // that in the same burst do not repeat it.
                if (likeCombo == 5) {
                    containerView.findViewById<LiveHeartView>(R.id.live_heart_ly)
                        .add4ClickMyLikeView()
                }
                likeHandler.postDelayed(likeRunnable, 500L)
            }
        }

        //直播种草解密
        containerView.findViewById<ImageView>(R.id.grass_skills_img).setOnClickListener {
            viewModel?.sendAnalyWeb("live_clickSrategy")
            // Each tap toggles the panel based on its current visibility.
            if (containerView.findViewById<FrameLayout>(R.id.grass_skills_ly).visibility == View.VISIBLE) {
                hideGrassSkills()
            } else {
                showGrassSkills()
            }
        }

        //商品数量
        containerView.findViewById<TextView>(R.id.goods_sum_tv).setOnClickListener {
            viewModel?.sendAnalyWeb("live_clickShopbag")
            showGoodsBottomSheet()
        }

        //点击聊天框
        containerView.findViewById<MarqueeView>(R.id.live_chat_mv)
            .setOnItemClickListener(object : MarqueeView.OnItemClickListener {
                override fun onItemClick(position: Int, textView: TextView) {
                    if (!MallContext.isLogin()) return

                    viewModel?.sendAnalyWeb("live_clickChat")
                    emojiEditTextManager?.show()
                }
            })

        // 分享
        containerView.findViewById<ImageView>(R.id.live_share_btn).setOnClickListener {
            if (!MallContext.isLogin()) return@setOnClickListener

            viewModel?.sendAnalyWeb("live_clickShare")

            shareLiveRoom()
        }

        // 关闭按钮
        containerView.findViewById<ImageView>(R.id.live_close_btn).setOnClickListener {
            viewModel?.sendAnalyWeb("live_clickClose")

            // The date key uses whole seconds as a string, because DateUtils.formatDate is called
            // with the epoch seconds rather than milliseconds.
            val currTime = System.currentTimeMillis()
            val currTimeStr = (currTime / 1000).toString()
            val date = DateUtils.formatDate(currTimeStr)
            val key = "${viewModel?.mRoomID}_$date"
            val isReminded = SharedPreferencesUtils.getBoolean(key, false)
            // The key is per room and per date string from DateUtils.formatDate. When its flag is
            // set, closing skips every reminder dialog.
            if (isReminded) {
                exitLiveRoom()
            } else {
                // 宝箱提醒优先级高
                val sessionInfo = viewModel?.nextAdvanceSessionInfo?.value
                // If the user has joined a lottery, its reminder dialog always wins. Otherwise, a
                // future next session leads to the appointment prompt. In any other case the room
                // is closed at once.
                if (viewModel?.lotteryInfo?.value != null && viewModel.lotteryInfo.value!!.hadJoined) {
                    LotteryRemindBottomSheetDialog.show(activity, viewModel)
                } else if (sessionInfo != null && sessionInfo.startTimeStamp - currTime > 0) {
                    val reminderBean = ReminderBean(
                        sessionInfo.roomId,
                        sessionInfo.roomName,
                        "看${sessionInfo.roomName}",
                        "",
                        sessionInfo.startTimeStamp,
                        sessionInfo.endTimeStamp
                    )
                    // The reminder is serialized to JSON to look up an existing calendar event.
                    // Only a true result skips the prompt, so a null result is treated as not
                    // found.
                    val isEventAlreadyExist = LiveCalendarUtil.isEventAlreadyExist(
                        activity,
                        Gson().toJson(reminderBean)
                    )
                    if (isEventAlreadyExist == true) {
                        exitLiveRoom()
                    } else {
                        // 弹出预约提醒
                        AppointmentBottomSheetDialog.show(activity, viewModel)
                    }
                } else {
                    exitLiveRoom()
                }
            }
        }

        //关注
        containerView.findViewById<FollowAnimationButton>(R.id.follow_btn).setOnClickListener {
            if (!MallContext.isLogin()) return@setOnClickListener
            // Taps during the follow animation are ignored, so a second follow request is not sent
            // while one is animating.
            if (containerView.findViewById<FollowAnimationButton>(R.id.follow_btn).isAnimating) return@setOnClickListener
            // followStatus is set to 1 only after the button animation has finished, which then
            // lets the followStatus observer hide the button.
            viewModel?.follow {
                containerView.findViewById<FollowAnimationButton>(R.id.follow_btn)
                    .startFollowAnimation { viewModel.followStatus.value = 1 }
            }
        }

        //助手
        containerView.findViewById<ImageView>(R.id.assistant_iv).setOnClickListener {
            val roomId = viewModel?.mRoomID
            // The assistant page is a half-size web page addressed by the current room ID as a
            // query parameter.
            val url =
                "${HostUtils.H5_HOST}/#/appPage/halfSizeWeb/HalfSizeWeb?status=assistant&roomId=$roomId"
            LiveRoomWebActivity.startActivity(activity, url, null)
        }
    }

    /**
     * Cancels any running lottery countdown and drops the reference, so a later LotteryPopup
     * receives null.
     */
    fun releaseCountDown() {
        lotteryCountDownTimer?.cancel()
        lotteryCountDownTimer = null
    }

    /**
     * Posts LivePlayFinishEvent before finishing the activity, so subscribers are told before the
     * activity goes away.
     */
    private fun exitLiveRoom() {
        EventBus.getDefault().post(LivePlayFinishEvent())
        activity.finish()
    }

    /**
     * Registers for events, then defers two first-show tasks onto view posts, which run after the
     * pending layout work.
     */
    override fun onShow() {
        super.onShow()
        registerEventBus()

        containerView.findViewById<ImageView>(R.id.grass_skills_img).post {
            // The strategy panel auto-opens only on the first show of this manager. It closes
            // itself after 5 seconds unless the user has already hidden it.
            if (isFirstShowGrassSkillsPopup) {
                isFirstShowGrassSkillsPopup = false
                showGrassSkills()
                postDelayMainExecute(5000L) {
                    if (containerView.findViewById<FrameLayout>(R.id.grass_skills_ly).visibility == View.VISIBLE)
                        hideGrassSkills()
                }
            }
        }
        // Fetches the active goods card and appends a local entry message carrying the user's
        // nickname, or an empty string when there is no account info.
        containerView.findViewById<FrameLayout>(R.id.live_active_goods_ly).post {
            viewModel?.fetchActiveGoodsResponse()
            // 进入直播间公告
            viewModel?.let { vm ->
                val message = UserAccessMessage()
                message.nick = ServiceFactory.accountService.getAccountInfo()?.nickName ?: ""
                vm.addRoomMsg(message)
            }
        }
    }

    override fun onHide(byBackPress: Boolean) {
        // Unregistering before the base class hides stops barrage events from being handled once
        // the overlay is going away.
        unregisterEventBus()
        super.onHide(byBackPress)
    }

    /**
     * Renders the count through countFormatTenThousand with a "人看过" suffix.
     */
    private fun updateOnLineCount(onlineCount: Int) {
        containerView.findViewById<TextView>(R.id.online_count_tv).text =
            "${onlineCount.countFormatTenThousand()}人看过"
    }

    /**
     * Returns false to the base class for back-press hiding. Closing is instead handled by the
     * close button's reminder flow.
     */
    override fun enableBackPressHide(): Boolean {
        return false
    }

    /**
     * 显示直播种草解密
     */
    private fun showGrassSkills() {
        // Without cached room info nothing happens, including no visibility change.
        if (roomInfo != null) {
            // Grows the panel vertically from zero to full height, pivoting on its top edge, over
            // 300ms.
            val scaleAnimation =
                ScaleAnimation(1.0f, 1.0f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f)
            scaleAnimation.duration = 300
            containerView.findViewById<TextView>(R.id.grass_skills_tv).movementMethod =
                ScrollingMovementMethod.getInstance()
            containerView.findViewById<TextView>(R.id.grass_skills_tv).text =
                roomInfo?.desc.let { if (it.isNullOrEmpty()) "攻略暂缺，看主播现场种草" else it }
            containerView.findViewById<FrameLayout>(R.id.grass_skills_ly).visible()
            containerView.findViewById<FrameLayout>(R.id.grass_skills_ly)
                .startAnimation(scaleAnimation)
        }
    }

    /**
     * 隐藏直播种草解密
     */
    private fun hideGrassSkills() {
        // Shrinks the panel vertically to zero over 300ms. The view is set to gone only in
        // onAnimationEnd, so it stays visible and counts as open until the animation completes.
        val scaleAnimation =
            ScaleAnimation(1.0f, 1.0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f)
        scaleAnimation.duration = 300
        scaleAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                containerView.findViewById<FrameLayout>(R.id.grass_skills_ly).gone()
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

        })
        containerView.findViewById<FrameLayout>(R.id.grass_skills_ly).startAnimation(scaleAnimation)
    }

    /**
     * Opens the goods sheet on the activity's fragment manager. It is shared by the goods count
     * tap and the card's buy button.
     */
    private fun showGoodsBottomSheet() {
        GoodsBottomSheetDialog.show(activity.supportFragmentManager, viewModel)
    }

    /**
     * Debounce state for likes. likeCombo counts taps in the current burst, and likeRunnable
     * reports that count and resets it to 0. The handler is created without a Looper argument, so
     * it is bound to the looper of the constructing thread.
     */
    private val likeHandler = Handler()
    private var likeCombo = 0
    private val likeRunnable = Runnable {
        viewModel?.sendLikeMessage(likeCombo)
        likeCombo = 0
    }

    /**
     * Delivered by EventBus only while registered, that is between onShow and onHide. It sends the
     * text as a barrage and confirms with a toast.
     */
    @Subscribe
    fun onRoomSendTextEvent(event: RoomSendTextEvent) {
        viewModel?.sendBarrage(event.text)
        showToast(msg = "主播已收到请求，稍后为你讲解")
    }

    /**
     * Builds one active goods card from a GoodsInfo, filling in prices, the discount and two click
     * paths.
     */
    private fun getActiveGoodsView(goodsInfo: GoodsInfo): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_active_goods, null, false)
        val goodsImg = view.findViewById<ImageView>(R.id.goods_img)
        val goodsNameTv = view.findViewById<TextView>(R.id.goods_name_tv)
        val goodsDiscountTv = view.findViewById<TextView>(R.id.goods_discount_tv)
        val favorableRiceTv1 = view.findViewById<OppoSansTextView>(R.id.favorable_rice_tv1)
        val favorableRiceTv2 = view.findViewById<OppoSansTextView>(R.id.favorable_rice_tv2)
        val originalPriceTv = view.findViewById<TextView>(R.id.original_price_tv)
        val grabItNowBtn = view.findViewById<ImageView>(R.id.grab_it_now_btn)

        // 对TextView设置中划线
        originalPriceTv.paint.flags = originalPriceTv.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        // 加载商品图片
        GlideUtils.load(goodsImg, goodsInfo.goodsImg, R.drawable.ic_default_placeholder, 0f)
        goodsNameTv.text = goodsInfo.goodsName.toString()
        // Both prices are normalized by the same NumberUtil call before comparison, so the
        // original price line is hidden when the two formatted strings match exactly.
        val alonePrice = NumberUtil.getNoMoreThanTwoDigits(goodsInfo.alonePrice)
        val originalPrice = NumberUtil.getNoMoreThanTwoDigits(goodsInfo.originalPrice)
        // The price is split at the decimal point so the integer and fraction parts can be styled
        // apart. For example, "99.9" shows as "99" and ".9", while "100" shows as "100" with an
        // empty second part.
        val split = alonePrice.split(".")
        if (split.size < 2) {
            favorableRiceTv1.text = alonePrice
            favorableRiceTv2.text = ""
        } else {
            favorableRiceTv1.text = split[0]
            favorableRiceTv2.text = "." + split[1]
        }
        if (alonePrice == originalPrice) {
            originalPriceTv.gone()
        } else {
            originalPriceTv.visible()
            originalPriceTv.text = "￥$originalPrice"
        }
        // A discount of exactly 10 hides the label. Any other value is shown with a 折 suffix, for
        // example 8.5 shows "8.5折".
        if (goodsInfo.discount == 10f) {
            goodsDiscountTv.gone()
        } else {
            goodsDiscountTv.visible()
            goodsDiscountTv.text = "${goodsInfo.discount}折"
        }
        // The buy button opens the goods sheet and then posts a half-size detail event for this
        // item. A tap on the card body itself posts the full detail event instead.
        grabItNowBtn.setOnClickListener {
            if (!MallContext.isLogin()) return@setOnClickListener
            viewModel?.sendAnalyWeb("live_clickCardBuy")
            showGoodsBottomSheet()
            EventBus.getDefault().post(OpenHalfSizeGoodsDetailEvent(goodsInfo))
        }
        view.setOnClickListener {
            viewModel?.sendAnalyWeb("live_clickCard")
            EventBus.getDefault().post(OpenGoodsDetailEvent(goodsInfo))
        }
        return view
    }

    /**
     * 分享直播间
     */
    private fun shareLiveRoom() {
        // Returns without sharing when no room info has arrived yet. When no share callback is
        // set, the call does nothing.
        val roomInfo = viewModel?.mRoomInfo?.value ?: return
        val url = MallConstants.LIVE_ROOM_SHARE_URL + roomInfo.roomId
        val icon = roomInfo.roomIcon.toString()
        val title = "我刚分享了" + roomInfo.roomName
        val content = "主播推荐超多优惠好物，快来看~"
        MallShareCallbackSingleton.default?.onShare(activity, url, icon, title, content)
    }

    /**
     * 带放大缩小的点击事件
     */
    fun scaleAnimation(view: View, onStart: () -> Unit) {
        // Pops the view from 80% to full size around its centre over 250ms with an overshoot. It
        // vibrates for 30 and runs onStart when the animation begins.
        val scaleAnimation =
            ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 250
        scaleAnimation.interpolator = OvershootInterpolator()
        scaleAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                VibrateHelp.vibrate(activity, 30)
                onStart()
            }

            override fun onAnimationEnd(animation: Animation?) {

            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
        view.startAnimation(scaleAnimation)
    }

    /**
     * Lottery box shake set, stored and used by code outside this class through the internal
     * fields.
     */
    internal var lotteryObjectAnimator: AnimatorSet? = null

    /**
     * Listeners are removed before end() because end() fires onAnimationEnd, and the restart
     * listener would otherwise start the loop again straight away.
     */
    internal fun endLotteryObjectAnimator() {
        lotteryObjectAnimator?.removeAllListeners()
        lotteryObjectAnimator?.end()
    }

    /**
     * Returns null without animating once the box has been tapped, or when view is null. Otherwise
     * it starts and returns a looping shake.
     */
    internal fun startShakeByViewAnim(view: View?): AnimatorSet? {
        if (isLotteryClick) return null

        view?.let {
            val scaleS = 0.9f
            val scaleZ = 1.1f
            val degree = 10f
            val duration = 1000L
            // Scale keyframes dip to 0.9 at a quarter of the way, hold 1.1 from the half to three
            // quarters, and end back at 1.
            val scaleXHolder = PropertyValuesHolder.ofKeyframe(
                View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.25f, scaleS),
                Keyframe.ofFloat(.5f, scaleZ),
                Keyframe.ofFloat(.75f, scaleZ),
                Keyframe.ofFloat(1.0f, 1f)
            )
            val scaleYHolder = PropertyValuesHolder.ofKeyframe(
                View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.25f, scaleS),
                Keyframe.ofFloat(.5f, scaleZ),
                Keyframe.ofFloat(.75f, scaleZ),
                Keyframe.ofFloat(1.0f, 1f)
            )
            // Rotation swings between -10 and +10 degrees at every tenth of the 1-second run and
            // returns to 0 at the end.
            val rotationHolder = PropertyValuesHolder.ofKeyframe(
                View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -degree),
                Keyframe.ofFloat(.2f, degree),
                Keyframe.ofFloat(.3f, -degree),
                Keyframe.ofFloat(.4f, degree),
                Keyframe.ofFloat(.5f, -degree),
                Keyframe.ofFloat(.6f, degree),
                Keyframe.ofFloat(.7f, -degree),
                Keyframe.ofFloat(.8f, degree),
                Keyframe.ofFloat(.9f, -degree),
                Keyframe.ofFloat(1.0f, 0f)
            )
            val scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(
                view, scaleXHolder, scaleYHolder, rotationHolder
            )
            scaleAnimator.duration = duration

            val scaleAnimatorSet = AnimatorSet()
            // Restarting the set from its own end listener makes the shake loop until
            // endLotteryObjectAnimator strips this listener.
            scaleAnimatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    scaleAnimatorSet.start()
                }
            })
            // after(2000L) places a 2-second delay before the shake, so each cycle is a 2-second
            // pause followed by a 1-second shake, 3 seconds in all.
            scaleAnimatorSet.play(scaleAnimator).after(2000L)

            scaleAnimatorSet.start()

            return scaleAnimatorSet
        }

        return null
    }

    /**
     * The isRegistered check avoids registering twice, which EventBus rejects with an exception.
     */
    private fun registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * The isRegistered check makes repeated hides harmless when the manager was never registered
     * or has already unregistered.
     */
    private fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
