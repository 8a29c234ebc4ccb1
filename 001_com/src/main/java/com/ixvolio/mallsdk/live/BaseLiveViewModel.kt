/*
 * Holds the shared state of a live room screen as LiveData and fills it from network calls and
 * room events, while subclasses supply stream setup and pre-logout work. The expected order is
 * bindRoomInfo, which stores the room id, name and owner id, then loginLiveRoom, which moves
 * zegoLiveState through login and a five-second stream wait. Most fetch methods read the live
 * session id from sessionInfo and return early while it is null or empty, so sessionInfo must be
 * set before they act. Network callbacks hand results to postMainExecute before setting LiveData,
 * and the instance subscribes to the default EventBus so room edits made elsewhere replace
 * mRoomInfo.
 */
package com.ixvolio.mallsdk.live

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.ixvolio.mallsdk.common.event.LivePlayFinishEvent
import com.ixvolio.mallsdk.common.event.ModifyRoomInfoSuccessEvent
import com.ixvolio.mallsdk.common.net.HostUtils
import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.net.http_api.ApiRequest
import com.ixvolio.mallsdk.common.net.http_api.ApiRequest2
import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse
import com.ixvolio.mallsdk.common.utils.AppLogger
import com.ixvolio.mallsdk.common.utils.postMainExecute
import com.ixvolio.mallsdk.common.utils.showToast
import com.ixvolio.mallsdk.live.manage.SendAnalyWebManager
import com.ixvolio.mallsdk.live.model.ActiveGoodsResponse
import com.ixvolio.mallsdk.live.model.CouponEntity
import com.ixvolio.mallsdk.live.model.CouponsResponse
import com.ixvolio.mallsdk.live.model.GoodsInfo
import com.ixvolio.mallsdk.live.model.GoodsListResponse
import com.ixvolio.mallsdk.live.model.RedPacketsInfo
import com.ixvolio.mallsdk.live.model.RoomInfo
import com.ixvolio.mallsdk.live.model.SessionInfo
import com.ixvolio.mallsdk.live.model.SessionInfoResponse
import com.ixvolio.mallsdk.service.ServiceFactory
import com.ixvolio.mallsdk.zego.ZGBaseHelper
import com.ixvolio.mallsdk.zego.ZGManager
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback
import com.zego.zegoliveroom.entity.ZegoStreamInfo

import android.os.CountDownTimer

import okhttp3.Call

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseLiveViewModel : ViewModel(), RoomSheetViewModel {

    /**
     * Serializes red packet info into a single JSON string parameter for fetchSendRedPackets.
     */
    protected val gsonInstance = Gson()

    /** 直播间信息 */
    var mRoomInfo = MutableLiveData<RoomInfo>()
    /** 房间id */
    override var mRoomID = ""
    /** 房间名字 */
    var mRoomName = ""
    /** 房主id */
    private var mUid = 0L
    /** 角色 1房主 2观众 */
    var roomRole = 1

    /**
     * Compares the bound owner id with the signed-in account id, independently of roomRole, which
     * is set separately.
     */
    fun isRoomMaster() = mUid == ServiceFactory.accountService.getUid()

    /**
     * Goes from ZEGO_LOGIN_ROOM to success or error; after a first login success it becomes
     * ZEGO_PLAY_FINISH after five seconds unless ZEGO_PLAY_SUCCESS_REAL has been set by then.
     */
    var zegoLiveState = MutableLiveData<ZegoLiveState>()
    /** 直播间商品列表 */
    override var goodsList = MutableLiveData<List<GoodsInfo>?>()
    /** 房间关闭后的商品列表 */
    var closedRoomGoodsList = MutableLiveData<List<GoodsInfo>>()
    /** 当前的直播场次 */
    var sessionInfo = MutableLiveData<SessionInfo>()
    /** 下一个预告的直播场次 */
    override var nextAdvanceSessionInfo = MutableLiveData<SessionInfo>()
    /** 优惠券列表 */
    override var couponList = MutableLiveData<List<CouponEntity>?>()
    /** 当前选中的优惠券 */
    var curSelectCoupon = MutableLiveData<CouponEntity>()
    /** 正在播放的商品 */
    var activeGoods = MutableLiveData<GoodsInfo>()
    /** 发送埋点信息到网页 */
    var sendAnalyWebManager: SendAnalyWebManager? = null
    /** 请讲解点击次数时间戳记录 */
    var pleaseExplainClicks: MutableList<Long> = mutableListOf()

    /**
     * The guard avoids registering the same subscriber twice, which EventBus rejects with an
     * exception; registration is what lets onModifyRoomInfoSuccessEvent receive events.
     */
    init {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * 绑定直播间数据源
     * @param roomInfo 直播间数据源
     */
    fun bindRoomInfo(roomInfo: RoomInfo?) {
        // Runs on every call, even when roomInfo is null or incomplete and nothing else gets
        // bound.
        initZegoConfig()
        roomInfo?.let { info ->
            val roomId = info.roomId ?: return
            if (info.roomName == null) return
            mRoomID = roomId
            // roomName was checked non-null just above, so the fallback only satisfies the
            // nullable type.
            mRoomName = info.roomName ?: ""
            mUid = info.uid
            mRoomInfo.value = roomInfo
        }
    }
    /** 必须调用 */
    abstract fun initZegoConfig()

    /** 登陆房间，必须在bindRoomInfo后调用
     * @param isInRoomLogin 是否是房间号没变化的重新登录
     * */
    fun loginLiveRoom(isInRoomLogin: Boolean = false) {
        // Set before the audience check so observers see the login attempt before any finish
        // state.
        zegoLiveState.value = ZegoLiveState.ZEGO_LOGIN_ROOM
        // An audience member (role 2) entering a room whose isOnLive is false skips login
        // entirely; owners, and rooms where isOnLive is null, still log in.
        if (roomRole == 2 && mRoomInfo.value?.isOnLive == false) {
            zegoLiveState.value = ZegoLiveState.ZEGO_PLAY_FINISH
            EventBus.getDefault().post(LivePlayFinishEvent())
            return
        }
        // Uses mRoomID and mRoomName as stored by bindRoomInfo, which is why that call must come
        // first.
        ZGManager.sharedInstance().api().loginRoom(mRoomID, mRoomName, 1, object : IZegoLoginCompletionCallback {
            override fun onLoginCompletion(errorcode: Int, zegoStreamInfos: Array<out ZegoStreamInfo>?) {
                // Only errorcode 0 counts as success; any other code sets the error state, is
                // logged and is shown in a toast.
                if (errorcode == 0) {
                    zegoLiveState.value = ZegoLiveState.ZEGO_LOGIN_ROOM_SUCCESS
                    // A re-login in the same room skips the timer, so an already playing stream is
                    // not ended by the five-second check.
                    if (!isInRoomLogin) {
                        // Runs 5000 ms with 1000 ms ticks; the ticks do nothing and only onFinish
                        // matters.
                        object : CountDownTimer(5000, 1000) {
                            override fun onTick(millisUntilFinished: Long) {

                            }

                            override fun onFinish() {
                                // Example: if the state is still ZEGO_LOGIN_ROOM_SUCCESS after
                                // five seconds, no real stream was reported and the state is
                                // forced to ZEGO_PLAY_FINISH.
                                if (zegoLiveState.value != ZegoLiveState.ZEGO_PLAY_SUCCESS_REAL) {
                                    AppLogger.getInstance().i(BaseLiveViewModel::class.java, "未拿到流")
                                    zegoLiveState.value = ZegoLiveState.ZEGO_PLAY_FINISH
                                }
                            }
                        }.start()
                    }
                } else {
                    zegoLiveState.value = ZegoLiveState.ZEGO_LOGIN_ROOM_ERROR
                    AppLogger.getInstance().i(BaseLiveViewModel::class.java, "login room fail, err:%s", errorcode)
                    showToast(msg = "login room fail, err:" + errorcode)
                }
            }
        })
    }
    /** 退出直播间前的处理，必须调用 */
    abstract fun logoutLiveRoomBefore()
    /** 退出直播间 */
    fun logoutLiveRoom() {
        // The subclass hook and the logout run only when the base helper reports InitSuccessState;
        // in any other state the call does nothing.
        if (ZGBaseHelper.sharedInstance().zgBaseState == ZGBaseHelper.ZGBaseState.InitSuccessState) {
            logoutLiveRoomBefore()
            ZGManager.sharedInstance().api().logoutRoom()
        }
    }
    /** 调用直播间商品列表 */
    fun fetchRoomGoods() {
        // Needs both a room id and a session id; with either missing, goodsList keeps its old
        // value, unlike fetchLiveSessionGoods, which clears it.
        if (mRoomID.isEmpty()) return
        val liveSessionId = sessionInfo.value?.liveSessionId
        if (liveSessionId.isNullOrEmpty()) return

        // Asks for one page of at most 100 goods starting at index 0; goods beyond that are not
        // requested.
        ApiRequest2()
            .path("/shop-api/app/live/anchor/v1/roomGoodsByReq")
            .addParam("currentPage", 1)
            .addParam("liveRoomId", mRoomID)
            .addParam("liveSessionId", liveSessionId.toString())
            .addParam("pageSize", 100)
            .addParam("sign", "string")
            .addParam("startIndex", 0)
            .post(object : ApiCallback<GoodsListResponse> {
                override fun onResponse(response: GoodsListResponse) {
                    postMainExecute {
                        // The response data is copied into a new list before it is published.
                        goodsList.value = response.data.toMutableList()
                    }
                }

            }, GoodsListResponse::class.java)
    }
    /** 调用直播场次商品列表
     * 返回现在这场直播中设置的所有商品
     *   */
    override fun fetchLiveSessionGoods() {
        val liveSessionId = sessionInfo.value?.liveSessionId
        if (liveSessionId.isNullOrEmpty()) {
            // Clearing to null instead of keeping old goods tells observers there is no session to
            // show goods for.
            goodsList.value = null
            return
        }
        ApiRequest2()
            .path("/shop-api/goods/v1/liveSessionGoods")
            .addParam("currentPage", 1)
            .addParam("liveSessionId", liveSessionId.toString())
            .addParam("pageSize", 100)
            .addParam("sign", "string")
            .addParam("startIndex", 0)
            .post(object : ApiCallback<GoodsListResponse> {
                // Clears the list on failure too, after the default failure handling of
                // ApiCallback runs.
                override fun onFailure(call: Call, e: Exception) {
                    super.onFailure(call, e)
                    postMainExecute {
                        goodsList.value = null
                    }
                }

                override fun onResponse(response: GoodsListResponse) {
                    postMainExecute {
                        goodsList.value = response.data.toMutableList()
                    }
                }

            }, GoodsListResponse::class.java)
    }
    /** 设置房间内商品状态 */
    fun fetchSetRoomGoodsStatus(goodsId: Long, liveSessionId: Long?, status: Int) {
        // A null session id makes the call a no-op.
        if (liveSessionId == null) return
        ApiRequest2()
            .path("/shop-api/app/live/anchor/v1/setRoomGoodsStatusByReq")
            .addParam("goodsId", goodsId)
            .addParam("liveSessionId", liveSessionId)
            .addParam("status", status)
            .post(object : ApiCallback<BaseApiResponse> {
                override fun onResponse(response: BaseApiResponse) {
                    // Reloads the room goods so goodsList reflects the new status; the reload
                    // still goes through fetchRoomGoods' own room and session checks.
                    fetchRoomGoods()
                }

            }, BaseApiResponse::class.java)
    }
    /** 调用直播间优惠券列表 */
    fun fetchGetCouponList() {
        // This and getCouponListByLiveSession both write couponList from different endpoints, so
        // whichever responds last decides the shown list.
        val liveSessionId = sessionInfo.value?.liveSessionId
        if (liveSessionId.isNullOrEmpty()) return
        ApiRequest2()
            .path("/shop-api/app/live/anchor/v1/getCouponListBySessionId")
                .addParam("sessionId", liveSessionId)
            .get(object : ApiCallback<CouponsResponse> {
                override fun onResponse(response: CouponsResponse) {
                    postMainExecute {
                        couponList.value = response.data.toMutableList()
                    }
                }

            }, CouponsResponse::class.java)
    }
    /** 直播间优惠券列表 */
    override fun getCouponListByLiveSession() {
        val liveSessionId = sessionInfo.value?.liveSessionId
        if (liveSessionId.isNullOrEmpty()) return
        ApiRequest2()
            .path("/shop-api/app/coupon/v1/getCouponListByLiveSession")
            .addParam("liveSessionId", liveSessionId)
            .get(object : ApiCallback<CouponsResponse> {
                override fun onResponse(response: CouponsResponse) {
                    postMainExecute {
                        couponList.value = response.data.toMutableList()
                    }
                }

            }, CouponsResponse::class.java)
    }

    /** 发红包 */
    fun fetchSendRedPackets(redPacketsInfo: RedPacketsInfo, callback: () -> Unit) {
        // The whole RedPacketsInfo travels as one JSON string under a single parameter, not as
        // separate fields.
        val json = gsonInstance.toJson(redPacketsInfo)
        // Uses the ApiRequest builder with a Parameters object instead of ApiRequest2; its
        // trailing lambda shows a toast and then invokes callback.
        ApiRequest()
            .path("/live-api/live/send_red_packets")
            .addParam("red_packets_info", json)
            .post(ApiRequest.Parameters(
                BaseApiResponse::class.java, false, "发红包"
            )) {
                showToast(msg = "红包发送成功")
                callback()
            }
    }

    /** 调用当前激活商品 */
    fun fetchActiveGoodsResponse() {
        // With no session id, activeGoods keeps its previous value.
        val liveSessionId = sessionInfo.value?.liveSessionId
        if (liveSessionId.isNullOrEmpty()) return

        ApiRequest2()
            .path("/shop-api/app/goods/v1/liveSessionActiveGoods")
            .addParam("liveSessionId", liveSessionId)
            .get(object : ApiCallback<ActiveGoodsResponse> {
                override fun onResponse(response: ActiveGoodsResponse) {
                    postMainExecute {
                        activeGoods.value = response.data
                    }
                }

            }, ActiveGoodsResponse::class.java)
    }

    /** 调用：直播间下一个预告的直播场次 */
    fun nextAdvanceSessionInfo() {
        // Unlike the other requests, this one sets an explicit host and needs no session id, only
        // mRoomID.
        ApiRequest2()
            .host(HostUtils.API_LIVE_HOST)
            .path("/live-api/app/live/room/v1/nextAdvanceSessionInfo")
            .addParam("roomId", mRoomID)
            .post(object : ApiCallback<SessionInfoResponse> {
                override fun onResponse(response: SessionInfoResponse) {
                    postMainExecute {
                        nextAdvanceSessionInfo.value = response.data
                    }
                }

            }, SessionInfoResponse::class.java)
    }

    /**
     * Does nothing until sendAnalyWebManager has been assigned.
     */
    override fun sendAnalyWeb(eventName: String) {
        sendAnalyWebManager?.sendAnalyWeb(eventName)
    }

    /**
     * Replaces the whole RoomInfo without updating mRoomID, mRoomName or mUid; it uses setValue,
     * which LiveData allows only on the main thread, and the default subscriber mode delivers on
     * the posting thread, so the event must be posted from the main thread.
     */
    @Subscribe
    fun onModifyRoomInfoSuccessEvent(event: ModifyRoomInfoSuccessEvent) {
        mRoomInfo.value = event.roomInfo
    }

    companion object {
        private const val TAG = "BaseLiveViewModel"
    }
}
