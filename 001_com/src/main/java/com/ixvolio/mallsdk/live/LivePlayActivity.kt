/*
 * Drives one live room from entry to exit. onCreate shows the loading layer and wires the view
 * models into a chain. A room entry binds the room into LivePlayViewModel and starts the ZEGO room
 * login. A login success on zegoLiveState starts playback into the TextureView, and a play success
 * swaps the loading layer for the interaction layer. The chain begins in initZego's success
 * callback, which asks for entry with or without the account. EventBus events then open goods and
 * coupon pages, switch rooms or end the live, and the host's user code returns through onUserCode.
 */
package com.ixvolio.mallsdk.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.TextureView

import androidx.lifecycle.ViewModelProvider

import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.account.MallGetUserCodeCallbackSingleton
import com.ixvolio.mallsdk.account.MallUserCodeCallback
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.common.event.ChangeLiveRoomEvent
import com.ixvolio.mallsdk.common.event.GetUserCodeEvent
import com.ixvolio.mallsdk.common.event.LivePlayFinishEvent
import com.ixvolio.mallsdk.common.event.OpenGoodsDetailEvent
import com.ixvolio.mallsdk.common.event.OpenHalfSizeCouponEvent
import com.ixvolio.mallsdk.common.event.OpenHalfSizeGoodsDetailEvent
import com.ixvolio.mallsdk.common.net.Api
import com.ixvolio.mallsdk.common.ui.BaseActivity
import com.ixvolio.mallsdk.common.utils.AppLogger
import com.ixvolio.mallsdk.common.utils.KeyboardUtils
import com.ixvolio.mallsdk.live.manage.LiveRoomCompleteManager
import com.ixvolio.mallsdk.live.manage.LiveRoomInteractManager
import com.ixvolio.mallsdk.live.manage.LiveRoomLoadingManager
import com.ixvolio.mallsdk.live.manage.SendAnalyWebManager
import com.ixvolio.mallsdk.live.model.RoomInfo
import com.ixvolio.mallsdk.login.LoginViewModel
import com.ixvolio.mallsdk.mall.MallActivity
import com.ixvolio.mallsdk.mall.listener.MallActivityResultCallbackSingleton
import com.ixvolio.mallsdk.zego.ZGBaseHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 直播间: enters the room (with the account, or as the engine's tourist), logs into its ZEGO room and plays its
 * stream. The loading layer shows until the stream plays, then the interaction layer; the end of the live shows the
 * ended layer.
 */
class LivePlayActivity : BaseActivity(), MallUserCodeCallback {
    /**
     * Set to null when switching rooms, so later calls on this instance through mViewModel?. do
     * nothing.
     */
    private var mViewModel: LivePlayViewModel? = null
    private var mRoomsViewModel: RoomsViewModel? = null
    private var mLoginViewModel: LoginViewModel? = null
    private var mSendAnalyWebManager: SendAnalyWebManager? = null
    private var mLoadingManager: LiveRoomLoadingManager? = null
    private var mInteractManager: LiveRoomInteractManager? = null
    private var mCompleteManager: LiveRoomCompleteManager? = null
    /**
     * Set right after setContentView, before any observer or onResume can read it.
     */
    private lateinit var livePlayView: TextureView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_play)
        livePlayView = findViewById(R.id.live_play_view)

        // May be null when the extra is absent, and it is passed on as it is.
        val roomId = intent.getStringExtra(ROOM_ID)

        // Shown before any request, so the loading layer stays up until playback succeeds.
        mLoadingManager = LiveRoomLoadingManager(this).also { it.show() }

        // After a login from the room, what only a logged-in viewer gets is fetched, as on entry.
        mLoginViewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(LoginViewModel::class.java).also {
            it.loginSuccess.observe(this, LoginSuccessObserver)
            it.loginSuccess.observe(this) { success ->
                if (success == true) {
                    mViewModel?.getAnchorList()
                    mViewModel?.getRoomInfoByUser()
                    mViewModel?.nextAdvanceSessionInfo()
                }
            }
        }

        mViewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(LivePlayViewModel::class.java).also {
            mInteractManager = LiveRoomInteractManager(this, it)
            // Registered before loginLiveRoom can run, since that call comes only from the entry
            // observer below.
            it.zegoLiveState.observe(this) { state ->
                when (state) {
                    // 登录房间成功后拉流
                    ZegoLiveState.ZEGO_LOGIN_ROOM_SUCCESS -> it.startPlay(livePlayView)
                    // 拉流成功：显示互动层
                    ZegoLiveState.ZEGO_PLAY_SUCCESS -> {
                        mLoadingManager?.hide()
                        // The displaying check keeps show from running again when play success is
                        // posted more than once.
                        if (mInteractManager?.displaying == false) mInteractManager?.show()
                    }
                    else -> {}
                }
            }
        }

        // A failed entry keeps the loading layer, whose close button leaves; the request has shown why.
        mRoomsViewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(RoomsViewModel::class.java).also {
            it.enterRoomInfo.observe(this) { roomInfo ->
                roomInfo ?: return@observe
                mViewModel?.bindRoomInfo(roomInfo)
                mSendAnalyWebManager = SendAnalyWebManager(this).also { manager ->
                    manager.load(roomInfo.roomId, roomInfo.getSessionInfo()?.liveSessionId)
                    // The entry goes once the analytics page has loaded; before that the page can't take it.
                    manager.onPageLoaded { mViewModel?.sendAnalyWeb(SendAnalyWebManager.LIVE_ENTERROOM) }
                }
                mViewModel?.sendAnalyWebManager = mSendAnalyWebManager
                // The result of this login arrives through zegoLiveState, observed above, which
                // then starts playback.
                mViewModel?.loginLiveRoom()
            }
        }

        // The engine runs as the account, or as a tourist without one; a tourist enters under the engine's identity.
        MallContext.initZego { success ->
            if (!success) return@initZego
            if (MallContext.isLogin(false)) {
                mRoomsViewModel?.enterRoom(roomId)
            } else {
                mRoomsViewModel?.enterWithoutToken(roomId, ZGBaseHelper.sharedInstance().userID,
                    ZGBaseHelper.sharedInstance().userName)
            }
        }

        // When the soft keyboard closes (height 0), full-screen mode is applied again.
        KeyboardUtils.registerSoftInputChangedListener(this) { height ->
            if (height == 0) {
                initImmersionBar()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Takes the stream back from the floating mini player.
        mViewModel?.updatePlayView(livePlayView)
    }

    /**
     * The live has ended (or the viewer leaves): the ended layer replaces the others.
     */
    @Subscribe
    fun onLivePlayFinishEvent(event: LivePlayFinishEvent) {
        mLoadingManager?.hide()
        if (mInteractManager?.displaying == true) mInteractManager?.hide()
        // The ended layer is created once and reused if the event comes again; the other layers
        // are hidden only if showing.
        mCompleteManager = mCompleteManager ?: LiveRoomCompleteManager(this, mViewModel)
        mCompleteManager?.show()
    }

    /** A goods of the session: its detail page in the mall. */
    @Subscribe
    fun onOpenGoodsDetailEvent(event: OpenGoodsDetailEvent) {
        // A missing room or session prints as the text null in the URL, as Kotlin string templates
        // do.
        val liveSessionId = mViewModel?.mRoomInfo?.value?.getSessionInfo()?.liveSessionId
        MallActivity.startActivity(
            this,
            Api.GOODS_DETAIL + "?goodsId=${event.goodsId}&liveSessionId=$liveSessionId",
            false
        )
    }

    /** Buying a goods: its half-size page over the room. */
    @Subscribe
    fun onOpenHalfSizeGoodsDetailEvent(event: OpenHalfSizeGoodsDetailEvent) {
        val liveSessionId = mViewModel?.mRoomInfo?.value?.getSessionInfo()?.liveSessionId
        // This is the same page as the coupon event, told apart by the status parameter.
        val url = Api.HALF_SIZE_WEB + "?goodsId=${event.goodsId}&liveSessionId=$liveSessionId&status=pro"
        LiveRoomWebActivity.startActivity(this, url, mViewModel?.mRoomID)
    }

    /** The session's coupons: their half-size page over the room; a follow status not loaded yet is sent as 0. */
    @Subscribe
    fun onOpenHalfSizeCouponEvent(event: OpenHalfSizeCouponEvent) {
        val liveSessionId = mViewModel?.mRoomInfo?.value?.getSessionInfo()?.liveSessionId
        val isFollow = mViewModel?.followStatus?.value ?: 0
        // mRoomID goes both into the URL and to the web activity.
        val roomId = mViewModel?.mRoomID
        val url = Api.HALF_SIZE_WEB + "?liveSessionId=$liveSessionId&status=coupon&isFollow=$isFollow&roomId=$roomId"
        LiveRoomWebActivity.startActivity(this, url, roomId)
    }

    /**
     * A banner names another room: this room stops hearing the bus and is left at once (not in onDestroy, which may
     * come after the other room's entry), and the other room opens in its place.
     */
    @Subscribe
    fun onChangeLiveRoomEvent(event: ChangeLiveRoomEvent) {
        // Unregistering first stops this instance from handling further events, including ones
        // posted while the next room starts.
        unregisterEventBus()
        mViewModel?.logoutLiveRoom()
        // With the view model gone, callbacks still pending here and the logout in onDestroy find
        // nothing and do nothing, so the room is left only once.
        mViewModel = null
        finish()
        // The companion's startActivity, with this finishing activity as the context.
        startActivity(this, event.roomId)
    }

    @Subscribe
    fun onGetUserCodeEvent(event: GetUserCodeEvent) {
        // The host app is asked for a user code. The answer comes back through onUserCode and is
        // used to log in.
        MallGetUserCodeCallbackSingleton.default?.onGetUserCode(this, this)
    }

    /**
     * The host app calls back with the code, which may be null, and the login and the analytics
     * page both receive it as it is.
     */
    override fun onUserCode(userCode: String?) {
        AppLogger.getInstance().i(LivePlayActivity::class.java, "示例应用返回userCode")
        mLoginViewModel?.loginByUserCode(userCode)
        mSendAnalyWebManager?.onUserCode(userCode)
    }

    /** Back ends the room as the close button does, so the mini player goes with it. */
    override fun onActualBackPressed() {
        EventBus.getDefault().post(LivePlayFinishEvent())
        super.onActualBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hiding the interaction layer also takes it off the event bus.
        if (mInteractManager?.displaying == true) mInteractManager?.hide()
        // The countdown is released even when the interaction layer is not showing.
        mInteractManager?.releaseCountDown()
        // After a room switch mViewModel is null, so there is no second logout here.
        mViewModel?.logoutLiveRoom()
    }

    /**
     * Full screen with the navigation bar hidden, leaving status bar dark mode to ImmersionBar.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .fullScreen(true)
            .autoDarkModeEnable(true)
            .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
            .init()
    }

    /**
     * Full-screen mode is applied again whenever the window regains focus, for example after a
     * dialog or another window covered it.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            initImmersionBar()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is forwarded to the host app's callback only when one is registered.
        MallActivityResultCallbackSingleton.default?.onMallActivityResult(this, requestCode, resultCode, data)
    }

    companion object {
        /**
         * Extra key shared by every launcher below and read in onCreate.
         */
        private const val ROOM_ID = "roomId"

        fun startActivity(context: Context, roomId: String?) {
            context.startActivity(Intent(context, LivePlayActivity::class.java).putExtra(ROOM_ID, roomId))
        }

        fun startActivity(context: Context, roomInfo: RoomInfo) {
            // Only the room id is carried, and the room's details are loaded again on entry.
            startActivity(context, roomInfo.roomId)
        }

        /** From a non-activity context, such as the application. */
        fun startNewTaskActivity(context: Context, roomId: String?) {
            // NEW_TASK lets a context that is not an activity start this screen.
            context.startActivity(Intent(context, LivePlayActivity::class.java).putExtra(ROOM_ID, roomId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
