/*
 * Plays back a recorded live-room session in a full-screen video player and lays the room's
 * interactive UI over it. onCreate reads the RoomInfo extra, binds ReplayViewModel LiveData to the
 * views, starts the view model's message worker and then starts the player. Once the player
 * reports prepared, the state listener asks the view model for room info, goods, coupons, banners,
 * replay goods and barrages. As playback advances, the progress listener moves the barrages keyed
 * by the current second into the chat list. A seek, from the slider or from a tapped goods card,
 * resets the barrage divider flag and refetches barrages from the new second. EventBus
 * subscriptions open goods and coupon pages, and the close button may offer to book the next
 * session instead of finishing.
 */
package com.ixvolio.mallsdk.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.account.MallGetUserCodeCallbackSingleton
import com.ixvolio.mallsdk.account.MallUserCodeCallback
import com.ixvolio.mallsdk.common.MallConstants
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.common.event.GetUserCodeEvent
import com.ixvolio.mallsdk.common.event.LivePlayFinishEvent
import com.ixvolio.mallsdk.common.event.OpenGoodsDetailEvent
import com.ixvolio.mallsdk.common.event.OpenHalfSizeCouponEvent
import com.ixvolio.mallsdk.common.event.OpenHalfSizeGoodsDetailEvent
import com.ixvolio.mallsdk.common.net.Api
import com.ixvolio.mallsdk.common.net.HostUtils
import com.ixvolio.mallsdk.common.ui.BaseActivity
import com.ixvolio.mallsdk.common.utils.AppLogger
import com.ixvolio.mallsdk.common.utils.DateUtils
import com.ixvolio.mallsdk.common.utils.KeyboardUtils
import com.ixvolio.mallsdk.common.utils.LiveCalendarUtil
import com.ixvolio.mallsdk.common.utils.ScreenUtils
import com.ixvolio.mallsdk.common.utils.SharedPreferencesUtils
import com.ixvolio.mallsdk.common.utils.VibrateHelp
import com.ixvolio.mallsdk.common.utils.countFormatTenThousand
import com.ixvolio.mallsdk.common.utils.countFormatTenThousandW
import com.ixvolio.mallsdk.common.utils.dp
import com.ixvolio.mallsdk.common.utils.gone
import com.ixvolio.mallsdk.common.utils.setMargins
import com.ixvolio.mallsdk.common.utils.visible
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.ixvolio.mallsdk.live.adapter.ReplayGoodsAdapter
import com.ixvolio.mallsdk.live.dialog.AppointmentBottomSheetDialog
import com.ixvolio.mallsdk.live.dialog.GoodsBottomSheetDialog
import com.ixvolio.mallsdk.live.dialog.ReplayCompletePopup
import com.ixvolio.mallsdk.live.manage.ClearAnimationListener
import com.ixvolio.mallsdk.live.manage.ReplayRoomMsgManager
import com.ixvolio.mallsdk.live.manage.SendAnalyWebManager
import com.ixvolio.mallsdk.live.model.ChatMsg
import com.ixvolio.mallsdk.live.model.ReplayGoods
import com.ixvolio.mallsdk.live.model.RoomInfo
import com.ixvolio.mallsdk.live.view.LiveRoomBannerView
import com.ixvolio.mallsdk.live.view.ReplayVideoController
import com.ixvolio.mallsdk.live.view.StickerLayout
import com.ixvolio.mallsdk.login.LoginViewModel
import com.ixvolio.mallsdk.mall.MallActivity
import com.ixvolio.mallsdk.mall.data.PointLogOption
import com.ixvolio.mallsdk.mall.data.ReminderBean
import com.ixvolio.mallsdk.mall.listener.MallActivityResultCallbackSingleton
import com.ixvolio.mallsdk.mall.listener.MallShareCallbackSingleton
import com.ixvolio.mallsdk.videoplayer.listener.OnVideoViewStateChangeListener
import com.ixvolio.mallsdk.videoplayer.player.IjkVideoView
import com.ixvolio.mallsdk.videoplayer.player.PlayerConfig

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 直播间回放
 */
class ReplayActivity : BaseActivity(), MallUserCodeCallback {
    /**
     * Assigned once in onCreate; every other member reads it through safe calls, so anything that
     * runs before that assignment sees null and does nothing.
     */
    internal var mViewModel: ReplayViewModel? = null
    private var mLoginViewModel: LoginViewModel? = null
    private var roomMsgManager: ReplayRoomMsgManager? = null
    private var mIjkController: ReplayVideoController? = null
    /**
     * Created in onCreate and then handed to the view model, which makes the sendAnalyWeb calls
     * used throughout this class.
     */
    private var mSendAnalyWebManager: SendAnalyWebManager? = null
    //是否是第一次弹出攻略
    internal var isFirstShowGrassSkillsPopup: Boolean = true

    /**
     * Like taps counted since the last send; likeRunnable posts the whole count as one message and
     * then resets it to zero.
     */
    internal var likeCombo = 0
    /**
     * Handler() with no argument binds to the looper of the thread that builds the activity, which
     * is the main thread, so likeRunnable runs there.
     */
    internal val likeHandler = Handler()
    /**
     * Sends the batch and zeroes the counter in the same run, so taps that arrive later start a
     * new batch.
     */
    internal val likeRunnable = Runnable {
        mViewModel?.sendLikeMessage(likeCombo)
        likeCombo = 0
    }

    // activity_replay's views, by id
    private val grass_ly by lazy { findViewById<View>(R.id.grass_ly) }
    /**
     * Each lazy lookup runs on first access and caches its result, so no view here may be touched
     * before setContentView in onCreate.
     */
    private val live_top_ly by lazy { findViewById<View>(R.id.live_top_ly) }
    private val live_pendant_ly by lazy { findViewById<View>(R.id.live_pendant_ly) }
    private val live_chat_mv by lazy { findViewById<View>(R.id.live_chat_mv) }
    private val online_count_tv by lazy { findViewById<TextView>(R.id.online_count_tv) }
    private val goods_sum_tv by lazy { findViewById<TextView>(R.id.goods_sum_tv) }
    private val live_like_num_tv by lazy { findViewById<TextView>(R.id.live_like_num_tv) }
    private val check_explain_msg_tv by lazy { findViewById<View>(R.id.check_explain_msg_tv) }
    private val check_explain_goods_tv by lazy { findViewById<View>(R.id.check_explain_goods_tv) }
    private val back_to_live_tv by lazy { findViewById<TextView>(R.id.back_to_live_tv) }
    private val back_to_live_btn by lazy { findViewById<View>(R.id.back_to_live_btn) }
    private val live_banner_view by lazy { findViewById<LiveRoomBannerView>(R.id.live_banner_view) }
    private val sticker_ly by lazy { findViewById<StickerLayout>(R.id.sticker_ly) }
    private val msg_list by lazy { findViewById<RecyclerView>(R.id.msg_list) }
    private val msg_list_btn by lazy { findViewById<TextView>(R.id.msg_list_btn) }
    private val msg_list_container by lazy { findViewById<View>(R.id.msg_list_container) }
    private val ijk_video_view by lazy { findViewById<IjkVideoView>(R.id.ijk_video_view) }
    private val live_close_btn by lazy { findViewById<View>(R.id.live_close_btn) }
    private val assistant_iv by lazy { findViewById<View>(R.id.assistant_iv) }
    private val live_like_btn by lazy { findViewById<View>(R.id.live_like_btn) }
    private val grass_skills_img by lazy { findViewById<View>(R.id.grass_skills_img) }
    private val grass_skills_ly by lazy { findViewById<View>(R.id.grass_skills_ly) }
    private val grass_skills_tv by lazy { findViewById<TextView>(R.id.grass_skills_tv) }
    private val follow_btn by lazy { findViewById<View>(R.id.follow_btn) }
    private val live_clear_off_btn by lazy { findViewById<View>(R.id.live_clear_off_btn) }
    private val live_clear_on_btn by lazy { findViewById<View>(R.id.live_clear_on_btn) }
    private val live_share_btn by lazy { findViewById<View>(R.id.live_share_btn) }
    private val goods_rv by lazy { findViewById<RecyclerView>(R.id.goods_rv) }
    private val interact_container_ly by lazy { findViewById<View>(R.id.interact_container_ly) }
    private val live_top_title_ly by lazy { findViewById<View>(R.id.live_top_title_ly) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_replay)
        // Posted as soon as the replay screen has its layout, before any room data is read.
        EventBus.getDefault().post(LivePlayFinishEvent())
        val statusHeight = ScreenUtils.getStatusHeight(this)
        // Pushes the layout below the status bar and top bar; for example, a 72 px status bar and
        // 55.dp resolving to 165 px at density 3 give a 237 px top margin.
        setMargins(grass_ly, 0, statusHeight + 55.dp, 0, 0)
        //顶部主播
        live_top_ly.setPadding(16.dp, statusHeight + 10.dp, 16.dp, 0)
        setMargins(live_pendant_ly, 0, statusHeight + 55.dp, 0, 0)
        live_chat_mv.gone()

        val mRoomInfo = intent.getParcelableExtra<RoomInfo>(ROOM_INFO)
        // finish() only schedules the close, so the rest of onCreate still runs; that is why room
        // and replay info are read below with safe calls and empty-string fallbacks.
        if (mRoomInfo == null) {
            this.finish()
        }

        val replayInfo = mRoomInfo?.recommendReplayInfo

        // Scoped to this activity; onUserCode triggers the login, and loginSuccess is handled by
        // LoginSuccessObserver.
        mLoginViewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(LoginViewModel::class.java).also {
            it.loginSuccess.observe(this, LoginSuccessObserver)
        }

        mViewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(ReplayViewModel::class.java).also {
            //直播间信息
            it.roomInfo.observe(this, RoomInfoObserver(it, this))
            //实际参与人数
            it.onlineCount.observe(this) { onlineCount ->
                online_count_tv.text = "${onlineCount.countFormatTenThousand()}人看过"
            }
            //商品数量
            it.goodsList.observe(this) { goodsList ->
                goods_sum_tv.text = if (goodsList.isNullOrEmpty()) "0" else "${goodsList?.size}"
            }
            //点赞
            it.likeNum.observe(this) { value ->
                if (value > 0) {
                    //点赞数
                    live_like_num_tv.text = "${value.countFormatTenThousandW()}"
                    live_like_num_tv.visible()
                } else {
                    live_like_num_tv.gone()
                }
            }
            //推荐回放商品
            it.replayGoodsList.observe(this) { replayGoodsList ->
                if (replayGoodsList.isNullOrEmpty()) {
                    check_explain_msg_tv.gone()
                } else {
                    check_explain_msg_tv.visible()
                    //回放商品
                    bindReplayGoodsData(replayGoodsList)
                }
            }

            //关注状态
            it.followStatus.observe(this) { followStatus ->
                updateFollowBtn(followStatus == 1)
            }

            it.isClearModel.observe(this, IsClearModelObserver(this))

            //是否开播
            it.liveOpenState.observe(this) { state ->
                if (state) {
                    back_to_live_tv.text = "主播正在直播"
                    back_to_live_tv.textSize = 12f
                    back_to_live_btn.visible()
                } else {
                    back_to_live_btn.gone()
                }
            }

            //资源位数据
            it.liveRoomBanner.observe(this) { data ->
                data?.let { banners ->
                    val roomId = mViewModel?.liveRoomId ?: ""
                    live_banner_view.setData(this, banners, roomId)
                }
            }

            //贴纸
            it.topStickerItem.observe(this) { sticker ->
                sticker_ly.bindTopStickerImage(sticker)
            }
            it.bottomStickerItem.observe(this) { sticker ->
                sticker_ly.bindBottomStickerImage(sticker)
            }
        }

        // Missing room or replay fields reach the view model as empty strings, never as null.
        mViewModel?.bindLiveRoomInfo(mRoomInfo?.roomId ?: "", mRoomInfo?.roomName ?: "", replayInfo?.liveSessionId ?: "", replayInfo?.streamId ?: "")

        mSendAnalyWebManager = SendAnalyWebManager(this).also {
            it.load(mRoomInfo?.roomId, replayInfo?.liveSessionId)
            // The entry goes once the analytics page has loaded; before that the page can't take it.
            it.onPageLoaded { mViewModel?.sendAnalyWeb("back_enterRoom") }
        }
        // Shares the analytics page with the view model, so events sent there use the page loaded
        // here.
        mViewModel?.sendAnalyWebManager = mSendAnalyWebManager

        //先判断登录
        mViewModel?.apply {
            if (MallContext.isLogin(false)) {
                //获取关注状态
                mViewModel?.getRoomInfoByUser()
            } else {
                // Without a login the follow status is not fetched; 0 makes the followStatus
                // observer show the follow button.
                mViewModel?.followStatus?.value = 0
            }
            //消息处理worker
            roomMsgWorker.start()

            //消息管理
            roomMsgManager = ReplayRoomMsgManager(msg_list, msg_list_btn, this).also {
                // The manager, which owns msg_list and its button, becomes the worker's list
                // listener, so messages the worker hands out reach the chat list; the worker is
                // stopped in onDestroy.
                roomMsgWorker.msgListListener = it
            }
        }

        //播放器配置
        val mPlayerConfig = PlayerConfig.Builder()
            .build()
        ijk_video_view.setPlayerConfig(mPlayerConfig)
        // Center crop fills the screen and trims whichever edges overflow the video's aspect
        // ratio.
        ijk_video_view.setScreenScale(IjkVideoView.SCREEN_SCALE_CENTER_CROP)
        // Registered before setUrl and start so the prepared state, which triggers all data
        // loading, is not missed.
        ijk_video_view.addOnVideoViewStateChangeListener(videoViewStateChangeListener)
        // A missing replay URL becomes an empty string.
        ijk_video_view.setUrl(replayInfo?.replayUrl ?: "")
        mIjkController = ReplayVideoController(this).also {
            // Progress ticks and slider releases from this controller drive the barrage handling
            // in videoProgressListener.
            it.setOnReplayVideoProgressListener(videoProgressListener)
        }
        ijk_video_view.setVideoController(mIjkController)
        ijk_video_view.start()
        ijk_video_view.setSpeed(1.0f)

        live_close_btn.setOnClickListener {
            val currTime = System.currentTimeMillis()
            // The date key is built from the current time in seconds, so the stored flag is per
            // room and per day.
            val date = DateUtils.formatDate("${currTime / 1000}")
            // A true flag under roomId_date for today closes at once, without looking at the next
            // session.
            if (SharedPreferencesUtils.getBoolean("${mRoomInfo?.roomId}_$date", false)) {
                finish()
            } else {
                //创建日历事件
                val nextAdvanceSessionInfo = mViewModel?.nextAdvanceSessionInfo?.value
                // startTimeStamp is compared with currentTimeMillis, so it is read as
                // milliseconds; with no next session, or one starting at or before now, the button
                // just closes.
                if (nextAdvanceSessionInfo == null || nextAdvanceSessionInfo.startTimeStamp - currTime <= 0) {
                    //关闭
                    finish()
                } else {
                    // The reminder bean is built only to check for an existing calendar event,
                    // using its Gson JSON as the lookup value.
                    val reminderBean = ReminderBean(
                            nextAdvanceSessionInfo.roomId,
                            nextAdvanceSessionInfo.roomName,
                            "看${nextAdvanceSessionInfo.roomName}",
                            "",
                            nextAdvanceSessionInfo.startTimeStamp,
                            nextAdvanceSessionInfo.endTimeStamp
                    )
                    //是否已经创建过了
                    val isEventAlreadyExist = LiveCalendarUtil.isEventAlreadyExist(this, Gson().toJson(reminderBean))
                    // The result is a nullable Boolean, so null counts as "not created" and leads
                    // to the booking dialog.
                    if (isEventAlreadyExist == true) {
                        finish()
                    } else {
                        // 预约下一场直播
                        AppointmentBottomSheetDialog.show(this, mViewModel)
                    }
                }
            }
        }
        //小助手
        assistant_iv.setOnClickListener {
            val roomId = mViewModel?.liveRoomId
            // The assistant page is a half-size web view for this room, opened with no room id
            // argument.
            val url = HostUtils.H5_HOST + "/#/appPage/halfSizeWeb/HalfSizeWeb?status=assistant&roomId=$roomId"
            LiveRoomWebActivity.startActivity(this, url, null)
        }

        goods_sum_tv.setOnClickListener {
            //商品列表
            mViewModel?.sendAnalyWeb("back_clickShopbag", PointLogOption(mViewModel?.liveRoomId))
            GoodsBottomSheetDialog.show(supportFragmentManager, mViewModel)
        }
        live_like_btn.setOnClickListener(LikeClickListener(this))

        grass_skills_img.setOnClickListener {
            mViewModel?.sendAnalyWeb("back_clickSrategy")
            // Toggles on the panel's current visibility; the hide animation sets GONE only when it
            // ends, so during those 300 ms the panel still counts as visible.
            if (grass_skills_ly.visibility == View.VISIBLE) {
                hideGrassSkills()
            } else {
                showGrassSkills()
            }
        }

        follow_btn.setOnClickListener(FollowClickListener(this))
        check_explain_msg_tv.setOnClickListener {
            // false fades out the chat list and shows the goods cards; true does the reverse.
            checkExplainGoods(false)
        }

        check_explain_goods_tv.setOnClickListener {
            checkExplainGoods(true)
        }

        live_clear_off_btn.setOnClickListener {
            // Clear mode is held only in the view model; IsClearModelObserver applies the change
            // to the views.
            mViewModel?.isClearModel?.value = false
        }
        live_clear_on_btn.setOnClickListener {
            mViewModel?.isClearModel?.value = true
        }
        live_share_btn.setOnClickListener {
            shareLiveRoom()
        }
        //回到直播间
        back_to_live_btn.setOnClickListener {
            val roomId = mRoomInfo?.roomId ?: ""
            // The live room opens for the same room id, and this replay finishes so it is not left
            // underneath.
            LivePlayActivity.startActivity(this, roomId)
            finish()
        }

        KeyboardUtils.registerSoftInputChangedListener(this) { height ->
            if (height == 0) {
                initImmersionBar()
            }
        }
    }

    //显示商品列表或者聊天列表
    private fun checkExplainGoods(isFlipper: Boolean) {
        // The views are swapped only inside the fade-out end callback, so the outgoing list stays
        // visible for the full 300 ms fade.
        if (isFlipper) {
            goods_rv.startClearAnimation {
                check_explain_msg_tv.visible()
                msg_list_container.visible()
                check_explain_goods_tv.gone()
                goods_rv.gone()
            }
        } else {
            msg_list_container.startClearAnimation {
                check_explain_msg_tv.gone()
                msg_list_container.gone()
                check_explain_goods_tv.visible()
                goods_rv.visible()
            }
        }
    }

    //更新关注按钮更改隐藏状态
    fun updateFollowBtn(isFollow: Boolean) {
        // Followed hides the button entirely; there is no separate "following" state.
        if (isFollow) {
            follow_btn.gone()
        } else {
            follow_btn.visible()
        }
    }

    /**
     * 展示攻略
     */
    fun showGrassSkills() {
        // Without loaded room info there is nothing to show, so the panel is not opened.
        val replayRoomInfo = mViewModel?.roomInfo?.value ?: return
        // Y scales from 0 to 1 with the pivot at the top edge, so the panel unrolls downward over
        // 300 ms.
        val animation = ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f)
        animation.duration = 300
        // Lets a long strategy text scroll inside the TextView instead of being cut off.
        grass_skills_tv.movementMethod = ScrollingMovementMethod.getInstance()
        // A null or empty description shows a fixed fallback text.
        grass_skills_tv.text = replayRoomInfo.desc.let { if (it.isNullOrEmpty()) "攻略暂缺，看主播现场种草" else it }
        grass_skills_ly.visible()
        grass_skills_ly.startAnimation(animation)
    }

    /**
     * 隐藏攻略
     */
    fun hideGrassSkills() {
        // Y scales from 1 to 0 with the pivot at the top-right corner, so the panel rolls up; it
        // becomes GONE only when the animation ends.
        val animation = ScaleAnimation(1f, 1f, 1f, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f)
        animation.duration = 300
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                grass_skills_ly.gone()
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        grass_skills_ly.startAnimation(animation)
    }

    /**
     * 跟新回放商品
     */
    private fun bindReplayGoodsData(data: List<ReplayGoods>) {
        // A new adapter and layout manager are built on every replayGoodsList emission, replacing
        // the previous ones.
        val replayGoodsAdapter = ReplayGoodsAdapter(this, data, mViewModel)
        goods_rv.layoutManager = object : LinearLayoutManager(this) {
            // Hands smooth scrolling to ReplayGoodsSmoothScroller aimed at the requested position.
            override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
                super.smoothScrollToPosition(recyclerView, state, position)
                ReplayGoodsSmoothScroller(recyclerView, recyclerView?.context).also { it.targetPosition = position }.let { super.startSmoothScroll(it) }
            }
        }.also {
            // The goods cards scroll horizontally.
            it.orientation = LinearLayoutManager.HORIZONTAL
        }

        goods_rv.addItemDecoration(ReplayGoodsItemDecoration())
        goods_rv.adapter = replayGoodsAdapter
        replayGoodsAdapter.setOnItemClickListener { adapter, view, position ->
            val replayGoods = adapter.getItem(position) as ReplayGoods
            // TYPE_ACTIVE marks the card that is already selected. Tapping it again opens the goods
            // detail; tapping any other card moves the selection there and seeks.
            if (replayGoods.type == ReplayGoods.TYPE_ACTIVE) {
                //走详情，统一走 EventBus 的事件
                val itemData = adapter.data[position] as ReplayGoods
                // Goes through the same OpenGoodsDetailEvent handler as other screens, which adds
                // the live session id.
                EventBus.getDefault().post(OpenGoodsDetailEvent(itemData.goodsId))
            } else {
                //跳转到对应的事件点
                //先取消旧的选中
                val replayGoodsLen = replayGoodsAdapter.data.size
                // Selection is single. Every active card is cleared before the tapped card is
                // marked.
                for (i in 0 until replayGoodsLen) {
                    val oldReplayGoodsTypeActive: ReplayGoods = replayGoodsAdapter.data[i]
                    if (oldReplayGoodsTypeActive.type == ReplayGoods.TYPE_ACTIVE) {
                        oldReplayGoodsTypeActive.let {
                            it.type = ReplayGoods.TYPE_NORMAL
                            replayGoodsAdapter.setData(i, it)
                        }
                    }
                }

                //添加新的选中
                replayGoods.type = ReplayGoods.TYPE_ACTIVE
                // setData refreshes the tapped card so it redraws as selected.
                replayGoodsAdapter.setData(position, replayGoods)

                // Brings the newly selected card into view using the custom smooth scroller.
                goods_rv.smoothScrollToPosition(position)

                //点击跳转
                var pos = replayGoods.playbackRelativeSeconds * 1000L

                //如果当前选中的长度超过了，最大的总时长，则外用总时长来处理
                if (ijk_video_view?.duration?.minus(pos)!! < 0) {
                    pos = ijk_video_view?.duration!!
                }

                //防止相对时间为负数
                if (pos < 0) {
                    // A negative offset such as -3 s becomes -3000 and is clamped to 0, so the
                    // seek starts at the beginning.
                    pos = 0
                }
                // The seek uses the clamped millisecond value.
                ijk_video_view.seekTo(pos)
                //弹幕 计时清空
                mViewModel?.barragesDividerTimeFlag = 0
                mViewModel?.getListLiveSessionBarrages(pos / 1000)

                // Sent only for taps that seek, not for taps that open goods detail.
                mViewModel?.sendAnalyWeb("back_clickcardlist")
            }
        }
    }

    @Subscribe
    fun onGetUserCodeEvent(event: GetUserCodeEvent) {
        // Asks the host app for a user code with this activity as the callback; the answer comes
        // back through onUserCode.
        MallGetUserCodeCallbackSingleton.default?.onGetUserCode(this, this)
    }

    override fun onUserCode(userCode: String?) {
        AppLogger.getInstance().i(LivePlayActivity::class.java, "示例应用返回userCode")
        // A null user code is passed to loginByUserCode unchanged.
        mLoginViewModel?.loginByUserCode(userCode)
    }

    override fun onDestroy() {
        // The player is stopped before it is released, and only then are the message worker and
        // the view model's playback stopped.
        super.onDestroy()
        //释放播放器
        ijk_video_view.stopPlayback()
        ijk_video_view.release()
        //消息处理
        mViewModel?.roomMsgWorker?.stop()
        mViewModel?.stopPlay()
    }

    @Subscribe
    fun onOpenGoodsDetailEvent(event: OpenGoodsDetailEvent) {
        val liveSessionId = mViewModel?.liveSessionId
        // Opens the goods detail page with the id from the event and the current live session id.
        MallActivity.startActivity(
                this,
                Api.GOODS_DETAIL + "?goodsId=${event.goodsId}&liveSessionId=$liveSessionId",
                false
        )
    }

    @Subscribe
    fun onOpenHalfSizeGoodsDetailEvent(event: OpenHalfSizeGoodsDetailEvent) {
        val liveSessionId = mViewModel?.liveSessionId
        // status=pro selects the goods view in the half-size web page.
        val url = Api.HALF_SIZE_WEB + "?goodsId=${event.goodsId}&liveSessionId=$liveSessionId&status=pro"
        LiveRoomWebActivity.startActivity(this, url, mViewModel?.liveRoomId)
    }

    @Subscribe
    fun onOpenHalfSizeCouponEvent(event: OpenHalfSizeCouponEvent) {
        val liveSessionId = mViewModel?.liveSessionId
        val isFollow = mViewModel?.followStatus?.value
        val roomId = mViewModel?.liveRoomId
        // A follow status that is still null is sent as 0.
        val url = Api.HALF_SIZE_WEB + "?liveSessionId=$liveSessionId&status=coupon&isFollow=${isFollow
            ?: 0}&roomId=$roomId"
        LiveRoomWebActivity.startActivity(this, url, mViewModel?.liveRoomId)
    }

    private fun shareLiveRoom() {
        // Nothing is shared until room info has loaded; the host app's share callback does the
        // sharing.
        mViewModel?.roomInfo?.value?.let {
            val url = MallConstants.LIVE_ROOM_SHARE_URL + it.roomId
            val imageUrl = it.roomIcon.toString()
            val title = "我刚分享了" + it.roomName
            val text = "主播推荐超多优惠好物，快来看~"
            MallShareCallbackSingleton.default?.onShare(this, url, imageUrl, title, text)
        }
    }

    override fun initImmersionBar() {
        // Full-screen with the navigation bar hidden; the status bar icons switch between light
        // and dark automatically.
        ImmersionBar.with(this)
                .fullScreen(true)
                .autoDarkModeEnable(true)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Applied again each time the window regains focus, so full-screen returns after a dialog
        // or another screen closes.
        if (hasFocus) {
            initImmersionBar()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is also passed on to the host app's result callback.
        MallActivityResultCallbackSingleton.default?.onMallActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * 视频播放监听
     */
    private val videoProgressListener = object : ReplayVideoController.OnReplayVideoProgressListener {
        /**
         * 当前播放进度回调
         */
        override fun onCurrentDuration(currentDuration: Long) {
            // Milliseconds are truncated to whole seconds; for example, 12999 gives 12, and the
            // barrages are looked up under the string "12".
            val second = (currentDuration / 1000)
            //实时弹幕处理
            (mViewModel?.barrageMessageMap?.value)
                ?.get("$second")?.let {
                    // An empty list for a second adds nothing; a missing userId becomes "0", and
                    // missing nickname or content become empty strings.
                    if (!it.isNullOrEmpty()) {
                        for (message in it) {
                            Log.d("onCurrentDuration", "${message.content}")
                            mViewModel?.addRoomMsg(
                                    ChatMsg().also { chatMsg ->
                                        chatMsg.from = message.userId ?: "0"
                                        chatMsg.nick = message.userNickname ?: ""
                                        chatMsg.content = message.content ?: ""
                                    }
                            )
                        }
                    }
                }
            //分割点位处理
            mViewModel?.checkBarragesDividerTimeOut(second)
        }

        /**
         * 停止拖动
         */
        override fun onStopTrackingTouch(targetPos: Long) {
            // targetPos is in milliseconds and is divided by 1000 for the barrage request.
            Log.d("onStopTrackingTouch", "$targetPos")
            //清空动弹幕时间
            mViewModel?.barragesDividerTimeFlag = 0
            //获取当前时间点位的弹幕
            mViewModel?.getListLiveSessionBarrages(targetPos / 1000)
            //商品列表未显示且有回放商品时切换到商品列表
            if (goods_rv.visibility != View.VISIBLE) {
                // After a drag, the goods cards are brought back only when replay goods exist.
                if (!mViewModel?.replayGoodsList?.value.isNullOrEmpty()) {
                    checkExplainGoods(false)
                }
            }
        }
    }

    /**
     * 播放状态监听
     */
    private val videoViewStateChangeListener = object : OnVideoViewStateChangeListener {
        // Only the play states below are handled; player state changes are ignored.
        override fun onPlayerStateChanged(playerState: Int) {}

        /**
         * 播放状态，主要是指播放/暂停/结束状态
         *
         * @param playState 播放状态
         */
        override fun onPlayStateChanged(playState: Int) {
            // The state name is only used for the log line. Only prepared, completed and error change the UI.
            var state = ""
            when (playState) {
                IjkVideoView.STATE_IDLE -> {
                    state = "STATE_IDLE"
                }
                IjkVideoView.STATE_PREPARING -> {
                    state = "STATE_PREPARING"
                }
                // Room info, goods, coupons, banner and barrages are only requested once the
                // player reports prepared. If playback fails before that point, none of them
                // are fetched.
                IjkVideoView.STATE_PREPARED -> {
                    //显示互动
                    interact_container_ly.visible()
                    live_top_title_ly.visible()
                    //准备好了之后，获取下主播信息
                    mViewModel?.getReplayRoomInfo()
                    //获取商品
                    mViewModel?.fetchLiveSessionGoods()
                    //预告(下一场直播)
                    mViewModel?.nextAdvanceSessionInfo()
                    //优惠券
                    mViewModel?.getCouponListByLiveSession()
                    //资源位
                    mViewModel?.getLiveRoomBanner()
                    //商品视图
                    mViewModel?.getReplayGoods()
                    //获取弹幕
                    mViewModel?.getListLiveSessionBarrages(0)
                    // Set after the requests are issued; only the log line uses this name.
                    state = "STATE_PREPARED"
                }
                IjkVideoView.STATE_PLAYING -> {
                    state = "STATE_PLAYING"
                }
                IjkVideoView.STATE_PAUSED -> {
                    state = "STATE_PAUSED"
                }
                IjkVideoView.STATE_PLAYBACK_COMPLETED -> {
                    // The completion popup is created each time the completed state arrives.
                    state = "STATE_PLAYBACK_COMPLETED"
                    //结束弹窗(播放结束)
                    ReplayCompletePopup(this@ReplayActivity).showPopupWindow(mViewModel)
                }
                IjkVideoView.STATE_BUFFERING -> {
                    state = "STATE_BUFFERING"
                }
                IjkVideoView.STATE_BUFFERED -> {
                    state = "STATE_BUFFERED"
                }
                IjkVideoView.STATE_ERROR -> {
                    // On a player error, hide the interaction layer and the anchor title that
                    // the prepared state had shown.
                    state = "STATE_ERROR"
                    //隐藏相关互动
                    interact_container_ly.gone()
                    //隐藏主播信息
                    live_top_title_ly.gone()
                }
                else -> {
                    state = "STATE_UNKNOW"
                }
            }

            // Every play state change is logged by name, including unknown ones.
            AppLogger.getInstance().d(ReplayActivity::class.java, "onPlayStateChanged: %s", state)
        }
    }

    /**
     * 淡出动画，结束后回调
     */
    fun View.startClearAnimation(onAnimationEndCallback: () -> Unit) {
        // Fades from fully opaque to fully transparent over 300 ms; the view snaps back to full
        // opacity afterwards, so callers hide it in the end callback.
        val animation = AlphaAnimation(1.0f, 0.0f)
        animation.duration = 300
        // ClearAnimationListener is built with the callback each time, so every fade runs its own
        // end action.
        animation.setAnimationListener(ClearAnimationListener(onAnimationEndCallback))
        this.startAnimation(animation)
    }

    /**
     * 放大缩小
     */
    internal fun scaleAnimation(view: View, onAnimationStart: () -> Unit) {
        // Scales from 80% to full size around the view's center in 250 ms; the overshoot
        // interpolator carries it briefly past full size before it settles.
        val scaleAnimation = ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            .also {
                it.duration = 250L
                it.interpolator = OvershootInterpolator()
                it.setAnimationListener(
                        object : Animation.AnimationListener {
                            override fun onAnimationRepeat(animation: Animation?) {
                            }

                            override fun onAnimationEnd(animation: Animation?) {
                            }

                            override fun onAnimationStart(animation: Animation?) {
                                // The device vibrates and the caller's action runs when the
                                // animation starts, not when it ends.
                                VibrateHelp.vibrate(this@ReplayActivity, 30)
                                onAnimationStart.invoke()
                            }
                        }
                )
            }
        view.startAnimation(scaleAnimation)
    }

    companion object {
        /**
         * The same key is used to write the extra in startActivity and to read it in onCreate.
         */
        private const val ROOM_INFO = "roomInfo"

        /**
         * A null roomInfo can be passed, but onCreate then finds no room info and finishes.
         */
        fun startActivity(context: Context, roomInfo: RoomInfo?) {
            context.startActivity(Intent(context, ReplayActivity::class.java).also { it.putExtra(ROOM_INFO, roomInfo) })
        }
    }
}
