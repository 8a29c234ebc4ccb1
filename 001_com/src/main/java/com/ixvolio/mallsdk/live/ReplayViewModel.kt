/*
 * Plays back a recorded session of a live room and feeds the replay screen through LiveData.
 * bindLiveRoomInfo stores the room, session and stream ids, then waits 2 seconds and logs into the
 * room through ZGManager's ZegoLiveRoom; on a successful login it starts playing the stream and
 * installs the IM callback that turns pushed status messages into liveOpenState. The other fetch
 * methods send ApiRequest2 calls and write their results into MutableLiveData fields, most of them
 * inside postMainExecute, and they return early while the ids they need are still empty, so
 * bindLiveRoomInfo has to run first. Local room messages wait in a priority queue, and
 * RoomMsgWorker drains it through fetchRoomMsg, which drops messages whose timeout() is true.
 */
package com.ixvolio.mallsdk.live

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvolio.mallsdk.common.net.HostUtils
import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.net.http_api.ApiRequest2
import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse
import com.ixvolio.mallsdk.common.utils.AppLogger
import com.ixvolio.mallsdk.common.utils.objectString
import com.ixvolio.mallsdk.common.utils.postDelayMainExecute
import com.ixvolio.mallsdk.common.utils.postMainExecute
import com.ixvolio.mallsdk.common.utils.showToast
import com.ixvolio.mallsdk.live.manage.RoomMsgWorker
import com.ixvolio.mallsdk.live.manage.SendAnalyWebManager
import com.ixvolio.mallsdk.live.model.BarrageMessage
import com.ixvolio.mallsdk.live.model.CouponEntity
import com.ixvolio.mallsdk.live.model.CouponsResponse
import com.ixvolio.mallsdk.live.model.FollowResponse
import com.ixvolio.mallsdk.live.model.GoodsInfo
import com.ixvolio.mallsdk.live.model.GoodsListResponse
import com.ixvolio.mallsdk.live.model.LiveRoomBannerBean
import com.ixvolio.mallsdk.live.model.LiveRoomBannerResponse
import com.ixvolio.mallsdk.live.model.RecvRoomMessageContent
import com.ixvolio.mallsdk.live.model.ReplayBarrageMessageResponse
import com.ixvolio.mallsdk.live.model.ReplayGoods
import com.ixvolio.mallsdk.live.model.ReplayGoodsResponse
import com.ixvolio.mallsdk.live.model.ReplayRoomInfo
import com.ixvolio.mallsdk.live.model.ReplayRoomInfoResponse
import com.ixvolio.mallsdk.live.model.RoomMessage
import com.ixvolio.mallsdk.live.model.SessionInfo
import com.ixvolio.mallsdk.live.model.SessionInfoResponse
import com.ixvolio.mallsdk.live.model.StickerItem
import com.ixvolio.mallsdk.mall.data.PointLogOption
import com.ixvolio.mallsdk.zego.ZGManager
import com.zego.zegoliveroom.ZegoLiveRoom
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback
import com.zego.zegoliveroom.callback.im.IZegoBigRoomMessageCallback
import com.zego.zegoliveroom.callback.im.IZegoIMCallback
import com.zego.zegoliveroom.entity.ZegoBigRoomMessage
import com.zego.zegoliveroom.entity.ZegoRoomMessage
import com.zego.zegoliveroom.entity.ZegoStreamInfo
import com.zego.zegoliveroom.entity.ZegoUserState
import okhttp3.Call
import java.util.concurrent.PriorityBlockingQueue

/**
 * Implements RoomSheetViewModel by supplying mRoomID, goodsList, couponList and
 * nextAdvanceSessionInfo, along with the fetch and analytics overrides further down.
 */
class ReplayViewModel : ViewModel(), RoomSheetViewModel {
    /**
     * Parses the JSON content of pushed room messages in onRecvRoomMessage.
     */
    protected val gsonInstance = Gson()

    /**
     * Starts as an empty string, and most request methods return without doing anything while it
     * stays empty.
     */
    var liveRoomId = ""
    var liveRoomName = ""// 登录房间时的名字， id是唯一标志
    var liveSessionId = ""
    var streamId = ""

    /**
     * Reads liveRoomId on every access, so it follows any later bindLiveRoomInfo call.
     */
    override val mRoomID: String
        get() = liveRoomId

    // 直播间信息
    var roomInfo = MutableLiveData<ReplayRoomInfo>()

    // 在线人数
    var onlineCount = MutableLiveData<Int>()

    // 商品列表
    override var goodsList = MutableLiveData<List<GoodsInfo>?>()

    // 优惠卷列表
    override var couponList = MutableLiveData<List<CouponEntity>?>()

    /**
     * Has no initial value, so addLikeNum changes nothing until some other code sets a number
     * here.
     */
    val likeNum = MutableLiveData<Int>()

    var replayGoodsList = MutableLiveData<List<ReplayGoods>?>()

    val followStatus = MutableLiveData<Int>()

    val isClearModel = MutableLiveData<Boolean>()

    //弹幕分段, 10分钟一段
    private val BARRAGES_DIVIDER: Long = 10 * 60 * 1000

    //弹幕分段时间戳
    var barragesDividerTimeFlag: Long = 0

    /**
     * Each successful barrage response replaces the whole map; nothing is merged with earlier
     * data.
     */
    var barrageMessageMap =
        MutableLiveData<Map<String, List<BarrageMessage>>?>()

    /**
     * The queue has no comparator, so poll returns messages in RoomMessage's natural ordering
     * rather than insertion order, and its thread-safe queue lets addRoomMsg and the worker touch
     * it concurrently.
     */
    private val roomMessageList: PriorityBlockingQueue<RoomMessage> = PriorityBlockingQueue<RoomMessage>()
    /**
     * The worker takes messages only through this producer, which hands back whatever fetchRoomMsg
     * returns, or null when the queue has nothing usable.
     */
    val roomMsgWorker = RoomMsgWorker(object :RoomMsgWorker.MsgProducer {
        override fun fetchRoomMsg() : RoomMessage? {
            return this@ReplayViewModel.fetchRoomMsg()
        }
    })
    /**
     * Becomes true or false only when a pushed status message matches OPEN_LIVE or CLOSE_LIVE.
     */
    var liveOpenState = MutableLiveData<Boolean>()

    override var nextAdvanceSessionInfo = MutableLiveData<SessionInfo?>()

    // banner,顶部,底部贴纸
    val liveRoomBanner = MutableLiveData<List<LiveRoomBannerBean?>?>()
    val topStickerItem = MutableLiveData<StickerItem?>()
    val bottomStickerItem = MutableLiveData<StickerItem?>()

    /** 发送埋点信息到网页 */
    var sendAnalyWebManager: SendAnalyWebManager? = null

    /**
     * The ids must be set before the delayed login runs, because loginLiveRoom and the fetch
     * methods read these fields; each call schedules one more login.
     */
    fun bindLiveRoomInfo(liveRoomId: String, liveRoomName: String, liveSessionId: String, streamId: String) {
        this.liveRoomId = liveRoomId
        this.liveRoomName = liveRoomName
        this.liveSessionId = liveSessionId
        this.streamId = streamId
        // 延迟2秒后登录房间
        postDelayMainExecute(2000) { loginLiveRoom() }
    }

    /**
     * loginRoom only reports the immediate return value, which is logged below; the real outcome
     * arrives in onLoginCompletion.
     */
    fun loginLiveRoom() {
        val zegoLiveRoom = ZGManager.sharedInstance().api()
        val ret = zegoLiveRoom.loginRoom(
            liveRoomId,
            liveRoomName,
            2,
            object: IZegoLoginCompletionCallback {
                override fun onLoginCompletion(
                    errorcode: Int,
                    zegoStreamInfos: Array<ZegoStreamInfo?>?
                ) {
                    // Playback and the IM callback are set up only after a login with error code
                    // 0; any other code is logged and shown as a toast, and nothing is retried.
                    if (errorcode == 0) {
                        zegoLiveRoom.startPlayingStream(streamId, null)
                        initZegoIM() // 初始化消息接收回调
                        AppLogger.getInstance().i(ReplayViewModel::class.java, "initZegoIM")
                    } else {
                        AppLogger.getInstance().i(ReplayViewModel::class.java, "login room fail, err:%s", errorcode)
                        showToast(msg = "login room fail, err:$errorcode")
                    }
                }
            })
        AppLogger.getInstance().i(ReplayViewModel::class.java, "login room: %s", ret)
    }

    /**
     * Only onRecvRoomMessage does any work; the user, online-count and big-room callbacks are left
     * empty.
     */
    private fun initZegoIM() {
        val zegoLiveRoom: ZegoLiveRoom = ZGManager.sharedInstance().api()
        zegoLiveRoom.setZegoIMCallback(object : IZegoIMCallback {
            override fun onUserUpdate(
                userStates: Array<ZegoUserState?>?,
                updateType: Int
            ) {
            }

            override fun onRecvRoomMessage(roomId: String?, msgList: Array<ZegoRoomMessage?>?) {
                AppLogger.getInstance().i(ReplayViewModel::class.java, "onRecvRoomMessage: %s", roomId+", "+objectString(msgList))
                if (msgList != null) {
                    for (msg in msgList) {
                        // Only category 1 messages are examined, and every other category is
                        // ignored.
                        when(msg!!.messageCategory) {
                            1 -> {
                                Log.v("LivePlayViewModel", "fromUserID: "+msg.fromUserID)
                                // Only messages from this fixed sender ID are parsed as room
                                // status pushes; other category 1 messages are just logged.
                                if (msg.fromUserID == "100100100100") {
                                    // The exception is caught inside the loop, so content that
                                    // fails to parse skips only that message and the rest of
                                    // msgList is still processed.
                                    try {
                                        // 直播间推送消息
                                        val content: RecvRoomMessageContent<Any> = gsonInstance
                                            .fromJson<RecvRoomMessageContent<Any>>(
                                                msg.content,
                                                object : TypeToken<RecvRoomMessageContent<Any>>(){}.type
                                            )
                                        val status = content.status
                                        // Any status other than OPEN_LIVE or CLOSE_LIVE leaves
                                        // liveOpenState unchanged.
                                        if (status == RecvRoomMessageContent.Status.OPEN_LIVE.status) {
                                            liveOpenState.value = true
                                        } else if (status == RecvRoomMessageContent.Status.CLOSE_LIVE.status) {
                                            liveOpenState.value = false
                                        }

                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            else -> {}
                        }
                    }
                }
            }

            override fun onUpdateOnlineCount(roomId: String?, count: Int) {}

            override fun onRecvBigRoomMessage(
                roomId: String?,
                msgList: Array<ZegoBigRoomMessage?>?
            ) {
                // 大房间弹幕的消息接收回调
            }
        })
    }

    /**
     * Does nothing if no stream was bound, so it can be called before bindLiveRoomInfo.
     */
    fun stopPlay() {
        if (streamId.isEmpty()) return
        ZGManager.sharedInstance().api().stopPlayingStream(streamId)
    }

    /**
     * Both the room id and the session id are needed, and the call returns silently if either one
     * is missing.
     */
    fun getReplayRoomInfo() {
        if (liveRoomId.isEmpty()) return
        if (liveSessionId.isEmpty()) return

        ApiRequest2()
            .host(HostUtils.API_LIVE_HOST)
            .path("/live-api/app/live/room/v1/enterReplayRoom")
            .addParam("liveSessionId", liveSessionId)
            .addParam("roomId", liveRoomId)
            .post(object : ApiCallback<ReplayRoomInfoResponse> {
                override fun onResponse(response: ReplayRoomInfoResponse) {
                    // A response that fails success200 is dropped, so roomInfo keeps its previous
                    // value.
                    if (response.success200()) {
                        postMainExecute {
                            roomInfo.value = response.data
                        }
                    }
                }
            }, ReplayRoomInfoResponse::class.java)
    }

    /**
     * Asks for a single page of up to 100 goods, and no later pages are requested.
     */
    fun getReplayGoods() {
        if (streamId.isEmpty()) return
        ApiRequest2()
            .host(HostUtils.API_SHOP_HOST)
            .path("/shop-api/app/goods/v1/playbackLiveGoods")
            .addParam("currentPage", 1)
            .addParam("pageSize", 100)
            .addParam("streamId", streamId)
            .get(object : ApiCallback<ReplayGoodsResponse> {
                override fun onResponse(response: ReplayGoodsResponse) {
                    if (response.success200()) {
                        postMainExecute {
                            replayGoodsList.value = response.data.toMutableList()
                        }
                    }
                }
            }, ReplayGoodsResponse::class.java)
    }

    /**
     * An empty session id sets goodsList to null right away, and a failed request also posts null,
     * so observers see the same empty state in both cases.
     */
    override fun fetchLiveSessionGoods() {
        if (liveSessionId.isEmpty()) {
            goodsList.value = null
            return
        }
        ApiRequest2().path("/shop-api/goods/v1/liveSessionGoods")
            .addParam("currentPage", 1)
            .addParam("liveSessionId", liveSessionId)
            .addParam("pageSize", 100)
            .addParam("sign", "string")
            .addParam("startIndex", 0)
            .post(object : ApiCallback<GoodsListResponse> {
                override fun onResponse(response: GoodsListResponse) {
                    // This handler does not check success200, so whatever data arrives is posted
                    // as the list.
                    postMainExecute {
                        goodsList.value = response.data.toMutableList()
                    }
                }

                override fun onFailure(call: Call, e: Exception) {
                    super.onFailure(call, e)
                    postMainExecute {
                        goodsList.value = null
                    }
                }
            }, GoodsListResponse::class.java)
    }

    /**
     * With an empty session id it returns without touching couponList, unlike
     * fetchLiveSessionGoods, which clears its list.
     */
    override fun getCouponListByLiveSession() {
        if (liveSessionId.isEmpty()) return
        ApiRequest2()
            .path("/shop-api/app/coupon/v1/getCouponListByLiveSession")
            .addParam("liveSessionId", liveSessionId)
            .addParam("getFollowCoupon", true)
            .get(object : ApiCallback<CouponsResponse> {
                override fun onResponse(response: CouponsResponse) {
                    postMainExecute {
                        couponList.value = response.data.toMutableList()
                    }
                }
            }, CouponsResponse::class.java)
    }

    /**
     * Adds only when a value already exists; for example 5 with num 3 becomes 8, while a null
     * value stays null.
     */
    fun addLikeNum ( num: Int) {
        likeNum.value?.also {
            likeNum.value = it + num
        }
    }

    /**
     * Sends the count as text in a big-room message, then calls interactionByLiveRoom straight
     * away, so the server report does not wait for the send callback and goes out even if the send
     * fails.
     */
    fun sendLikeMessage (count: Int) {
        ZGManager.sharedInstance().api().sendBigRoomMessage(1,
            3, count.toString(),
            object : IZegoBigRoomMessageCallback {
                // 消息发送后的回调
                override fun onSendBigRoomMessage(errorCode: Int, roomId: String?, msgId: String?) {
                    Log.d("LivePlayViewModel", "on send msg: " + errorCode +", "+ roomId+ ", "+msgId)
                    if ( errorCode != 0) {
                        Log.w("LivePlayViewModel", "like fail ${errorCode}")
                        showToast(msg = "发送点赞消息失败")
                    }
                }
            })

        interactionByLiveRoom(count)
    }

    /**
     * Reports likes against the replay session with type 1, and the response is ignored.
     */
    private fun interactionByLiveRoom(num: Int) {
        if (liveSessionId.isEmpty()) return
        ApiRequest2()
            .host(HostUtils.API_LIVE_HOST)
            .path("/live-api/app/live/room/v1/interactionByLiveRoom")
            .addParam("num", num)
            .addParam("roomId", liveRoomId)
            .addParam("type", 1)
            .addParam("replaySessionId", liveSessionId)
            .post(object : ApiCallback<BaseApiResponse> {
                override fun onResponse(response: BaseApiResponse) {
                }
            }, BaseApiResponse::class.java)
    }

    /**
     * Throttles fetches to one per BARRAGES_DIVIDER (600000 ms). If the flag is 1000000 and the
     * time is 1300000, the gap is 300000, so it returns; when the flag is 0 the gap is the whole
     * current time, so it fetches.
     */
    fun getListLiveSessionBarrages(relativeSeconds: Long) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - barragesDividerTimeFlag < BARRAGES_DIVIDER) {
            return
        }
        ApiRequest2()
            .host(HostUtils.API_LIVE_HOST)
            .path("/live-api/app/live/room/v1/listLiveSessionBarrages2")
            .addParam("relativeSeconds", relativeSeconds)
            .addParam("streamId", streamId)
            .post(object : ApiCallback<ReplayBarrageMessageResponse> {
                override fun onResponse(response: ReplayBarrageMessageResponse) {
                    if (response.success200()) {
                        postMainExecute {
                            // The flag moves only on success, so after a failed request the next
                            // call tries again instead of waiting 10 minutes.
                            barragesDividerTimeFlag = System.currentTimeMillis()
                            barrageMessageMap.value = response.data
                        }
                    }
                }
            }, ReplayBarrageMessageResponse::class.java)
    }

    /**
     * Resetting the flag to 0 makes the check inside getListLiveSessionBarrages pass for this
     * call.
     */
    fun checkBarragesDividerTimeOut(relativeSeconds: Long) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - barragesDividerTimeFlag >= BARRAGES_DIVIDER) {
            //弹幕更新时机, 应该每隔10分钟就更新一次发送弹幕
            barragesDividerTimeFlag = 0
            getListLiveSessionBarrages(relativeSeconds)
        }
    }

    /**
     * The message is timestamped when it is enqueued, before the worker can poll it.
     */
    fun addRoomMsg(msg: RoomMessage) {
        msg.timestamp = System.currentTimeMillis()
        roomMessageList.add(msg)
    }

    /**
     * Polls repeatedly, logging and discarding messages whose timeout() is true, and returns the
     * first one still valid, or null once the queue is empty.
     */
    fun fetchRoomMsg() : RoomMessage? {
        while (!roomMessageList.isEmpty()) {
            val msg = roomMessageList.poll()?.let { if (it.timeout()) {
                Log.w(TAG, "msg $it is timeout")
                null
            }else it }
            if (msg != null) {
                return msg
            }
        }
        return null
    }

    /**
     * Only a successful response updates followStatus; failures leave it unchanged.
     */
    fun getRoomInfoByUser() {
        if (liveRoomId.isEmpty()) return
        ApiRequest2().host(HostUtils.API_LIVE_HOST)
            .path("/live-api/app/live/room/v1/getRoomInfoByUser")
            .addParam("roomId", liveRoomId)
            .post(object : ApiCallback<FollowResponse> {
                override fun onResponse(response: FollowResponse) {
                    if (response.success200()) {
                        postMainExecute {
                            followStatus.value = response.data.followStatus
                        }
                    }
                }
            }, FollowResponse::class.java)
    }

    /**
     * The callback runs only after a successful response, and the caller is not notified when the
     * follow fails or the room id is empty.
     */
    fun follow(callback: (()-> Unit)) {
        if (liveRoomId.isEmpty()) return
        ApiRequest2().host(HostUtils.API_LIVE_HOST)
            .path("/live-api/app/live/room/v1/follow")
            .addParam("roomId", liveRoomId)
            .addParam("status", 1)
            .post(object : ApiCallback<BaseApiResponse> {
                override fun onResponse(response: BaseApiResponse) {
                    if (response.success200()) {
                        postMainExecute {
                            callback()
                        }
                    }
                }
            }, BaseApiResponse::class.java)
    }

    // 查询下一场预告直播信息
    fun nextAdvanceSessionInfo() {
        // The response data is posted without a success200 check, so a failed lookup can set
        // nextAdvanceSessionInfo to whatever data the failed response carries.
        if (liveRoomId.isEmpty()) return
        ApiRequest2().host(HostUtils.API_LIVE_HOST)
            .path("/live-api/app/live/room/v1/nextAdvanceSessionInfo")
            .addParam("roomId", liveRoomId)
            .post(object: ApiCallback<SessionInfoResponse> {
                override fun onResponse(response: SessionInfoResponse) {
                    postMainExecute {
                        nextAdvanceSessionInfo.value = response.data
                    }
                }
            }, SessionInfoResponse::class.java)
    }

    /**
     * On the JVM the liveRoomBanner property already generates getLiveRoomBanner(), so this method
     * gets a different JVM name to avoid the signature clash, and Java callers must use
     * getLiveRoomBanner_2.
     */
    @JvmName("getLiveRoomBanner_2")
    fun getLiveRoomBanner() {
        if (liveRoomId.isEmpty()) return
        ApiRequest2().host(HostUtils.API_SHOP_HOST)
            .path("/shop-api/app/goods/v1/getLiveRoomBanner")
            .addParam("liveRoomId", liveRoomId)
            .get(object : ApiCallback<LiveRoomBannerResponse> {
                override fun onResponse(response: LiveRoomBannerResponse) {
                    if (response.success200()) {
                        postMainExecute {
                            liveRoomBanner.value = response.data
                        }
                    }
                }
            }, LiveRoomBannerResponse::class.java)
    }

    /**
     * Does nothing while sendAnalyWebManager is null; the same holds for the overload below.
     */
    override fun sendAnalyWeb(eventName: String) {
        sendAnalyWebManager?.sendAnalyWeb(eventName)
    }

    fun sendAnalyWeb(eventName: String, option: PointLogOption) {
        sendAnalyWebManager?.sendAnalyWeb(eventName, option)
    }

    companion object {
        /**
         * Used as the log tag when fetchRoomMsg discards a timed-out message.
         */
        const val TAG = "ReplayViewModel"
    }
}
