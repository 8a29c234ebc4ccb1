/*
 * Runs the viewer side of a live room: it plays the room's stream through the Zego live-room SDK,
 * tracks playback in zegoLiveState, turns incoming room and big-room messages into LiveData
 * updates, EventBus posts and queued chat-screen messages, and wraps the room's HTTP endpoints.
 * Control starts in initZegoConfig, which registers this object as player and room callback;
 * startPlay then plays the stream whose ID is mRoomID, resets the message worker and installs the
 * IM callback. SDK callbacks move the state from ZEGO_PLAY to ZEGO_PLAY_SUCCESS and then
 * ZEGO_PLAY_SUCCESS_REAL, or to ZEGO_PLAY_ERROR or ZEGO_PLAY_FINISH. Chat-screen messages go into
 * a shared priority queue through addRoomMsg and leave it through fetchRoomMsg, which
 * RoomMsgWorker calls. logoutLiveRoomBefore undoes the play-side setup.
 */
package com.ixvolio.mallsdk.live

import android.util.Log
import android.view.View

import androidx.lifecycle.MutableLiveData

import com.google.gson.reflect.TypeToken
import com.ixvolio.mallsdk.common.event.LivePlayFinishEvent
import com.ixvolio.mallsdk.common.net.HostUtils
import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.net.http_api.ApiRequest
import com.ixvolio.mallsdk.common.net.http_api.ApiRequest2
import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse
import com.ixvolio.mallsdk.common.utils.AppLogger
import com.ixvolio.mallsdk.common.utils.objectString
import com.ixvolio.mallsdk.common.utils.postMainExecute
import com.ixvolio.mallsdk.common.utils.showToast
import com.ixvolio.mallsdk.customview.ShoppingBubbleView
import com.ixvolio.mallsdk.customview.UserEnterView
import com.ixvolio.mallsdk.live.floating.FloatingLiveRoomView
import com.ixvolio.mallsdk.live.manage.RoomMsgWorker
import com.ixvolio.mallsdk.live.model.AnchorListResponse
import com.ixvolio.mallsdk.live.model.Black
import com.ixvolio.mallsdk.live.model.BlackListResponse
import com.ixvolio.mallsdk.live.model.ChatMsg
import com.ixvolio.mallsdk.live.model.FollowMessage
import com.ixvolio.mallsdk.live.model.FollowResponse
import com.ixvolio.mallsdk.live.model.GoodsListResponse
import com.ixvolio.mallsdk.live.model.HongbaoInfo
import com.ixvolio.mallsdk.live.model.HongbaoResult
import com.ixvolio.mallsdk.live.model.LiveRoomBannerBean
import com.ixvolio.mallsdk.live.model.LiveRoomBannerResponse
import com.ixvolio.mallsdk.live.model.LotteryInfo
import com.ixvolio.mallsdk.live.model.LotteryResponse
import com.ixvolio.mallsdk.live.model.NoticeMessage
import com.ixvolio.mallsdk.live.model.PassiveGrassMessage
import com.ixvolio.mallsdk.live.model.RecvRoomMessageContent
import com.ixvolio.mallsdk.live.model.RedLotteryResultResponse
import com.ixvolio.mallsdk.live.model.RoomMessage
import com.ixvolio.mallsdk.live.model.StickerItem
import com.ixvolio.mallsdk.live.model.SwiftMsgBean
import com.ixvolio.mallsdk.live.model.SwiftMsgResponse
import com.ixvolio.mallsdk.live.model.UserAccessMessage
import com.ixvolio.mallsdk.live.view.LiveHeartView
import com.ixvolio.mallsdk.live.view.NoticeMessageView
import com.ixvolio.mallsdk.service.ServiceFactory
import com.ixvolio.mallsdk.zego.ZGManager
import com.zego.zegoliveroom.ZegoLiveRoom
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback
import com.zego.zegoliveroom.callback.IZegoRoomCallback
import com.zego.zegoliveroom.callback.im.IZegoBigRoomMessageCallback
import com.zego.zegoliveroom.callback.im.IZegoIMCallback
import com.zego.zegoliveroom.entity.ZegoBigRoomMessage
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality
import com.zego.zegoliveroom.entity.ZegoRoomInfo
import com.zego.zegoliveroom.entity.ZegoRoomMessage
import com.zego.zegoliveroom.entity.ZegoStreamInfo
import com.zego.zegoliveroom.entity.ZegoUserState

import java.util.concurrent.PriorityBlockingQueue

import org.greenrobot.eventbus.EventBus

/**
 * Viewer view model that is at once the SDK's player and room callback; it reads and writes the
 * base class's mRoomID, mRoomInfo, zegoLiveState and closedRoomGoodsList, so those must be set up
 * by the base class before startPlay. The inline ApiRequest2 callbacks wrap their LiveData writes
 * in postMainExecute, since LiveData's value setter must run on the main thread.
 */
class LivePlayViewModel : BaseLiveViewModel(), IZegoLivePlayerCallback, IZegoRoomCallback {

    companion object {
        const val TAG = "LivePlayViewModel"
    }

    /**
     * Shared between SDK callback threads that add and the worker that polls, which is why a
     * blocking, thread-safe queue is used; with no comparator given, order comes from
     * RoomMessage's own natural ordering.
     */
    private val roomMessageList = PriorityBlockingQueue<RoomMessage>()

    /**
     * The worker pulls messages only through this producer, which forwards to fetchRoomMsg; it is
     * reset in startPlay and stopped in logoutLiveRoomBefore.
     */
    val roomMsgWorker = RoomMsgWorker(object : RoomMsgWorker.MsgProducer {
        override fun fetchRoomMsg(): RoomMessage? {
            return this@LivePlayViewModel.fetchRoomMsg()
        }
    })

    /**
     * Set only from a HONGBAO room message, and only once real video frames have arrived.
     */
    var hongbaoInfo = MutableLiveData<HongbaoInfo>()
    var hongbaoResult = MutableLiveData<HongbaoResult>()

    /**
     * This class only ever increments it, by one per ENTER_ROOM message, starting from 0 when
     * unset; onUpdateOnlineCount does not touch it.
     */
    var onlineCount = MutableLiveData<Int>()        // 在线人数

    /**
     * A null value means the slot holds no sticker; STICKER_CHANGE messages set or clear it.
     */
    val topStickerItem = MutableLiveData<StickerItem>()     // 顶部贴纸
    val bottomStickerItem = MutableLiveData<StickerItem>()  // 底部贴纸

    /**
     * Filled only by getRoomInfoByUser; follow() does not update it.
     */
    val followStatus = MutableLiveData<Int>()                // 关注状态

    /**
     * Must be seeded by getRoomInfoByUser before addLikeNum can change it, because addLikeNum
     * leaves a null value as null.
     */
    val likeNum = MutableLiveData<Int>()       // 点赞数量

    /**
     * Set by a LOTTERY message or by getOnTimeRedPacketByRoom, and cleared by a LOTTERY_CANCEL
     * whose redPacketId matches the current one.
     */
    val lotteryInfo = MutableLiveData<LotteryInfo>()    // 直播间红包互动

    val swiftMsgList = MutableLiveData<List<SwiftMsgBean>>()    // 快捷回复列表

    val liveRoomBanner = MutableLiveData<List<LiveRoomBannerBean>>()

    /**
     * Kept so that onStreamUpdated can restart playback into the same view after the stream is
     * added again.
     */
    private var playView: View? = null

    var isAnchor = false

    /**
     * Stops the stream first, then unregisters the player callback so later play events no longer
     * reach this object, then stops the message worker; the room and IM callbacks stay registered
     * here.
     */
    override fun logoutLiveRoomBefore() {
        stopPlay()

        ZGManager.sharedInstance().api().setZegoLivePlayerCallback(null)

        roomMsgWorker.stop()
    }

    /**
     * The quality cycle is in milliseconds, so onPlayQualityUpdate fires about every two seconds,
     * and that report is what promotes the state to ZEGO_PLAY_SUCCESS_REAL; hardware decoding is
     * turned off.
     */
    override fun initZegoConfig() {
        roomRole = 2

        ZegoLiveRoom.setPlayQualityMonitorCycle(2000)

        ZGManager.sharedInstance().api().setZegoLivePlayerCallback(this)
        ZGManager.sharedInstance().api().setZegoRoomCallback(this)

        ZegoLiveRoom.requireHardwareDecoder(false)
    }

    /**
     * The state is set to ZEGO_PLAY before the room check, so an empty mRoomID leaves the state at
     * ZEGO_PLAY with no stream, no reset worker and no IM callback.
     */
    fun startPlay(playView: View) {
        this.playView = playView

        zegoLiveState.value = ZegoLiveState.ZEGO_PLAY

        if (mRoomID.isNullOrEmpty()) {
            return
        }

        // The room ID is used as the stream ID; onStreamUpdated matches streams against the same
        // value.
        ZGManager.sharedInstance().api().startPlayingStream(mRoomID, playView)

        // Resetting here lets a restarted play session reuse the worker after logoutLiveRoomBefore
        // stopped it.
        roomMsgWorker.reset()

        // The IM callback is installed only after playback starts, so room messages are not
        // handled before startPlay.
        initZegoIM()
    }

    /**
     * A no-op when there is no room ID; it is called on logout, on stream deletion and on a
     * CLOSE_LIVE message, and it does not change zegoLiveState itself.
     */
    fun stopPlay() {
        if (mRoomID.isNullOrEmpty()) {
            return
        }

        ZGManager.sharedInstance().api().stopPlayingStream(mRoomID)
    }

    /**
     * Calls made before real frames arrive are dropped, and the stored playView is not replaced
     * here, so a restart from onStreamUpdated still renders into the view given to startPlay.
     */
    fun updatePlayView(playView: View) {
        if (zegoLiveState.value == ZegoLiveState.ZEGO_PLAY_SUCCESS_REAL) {
            ZGManager.sharedInstance().api().updatePlayView(mRoomID, playView)
        }
    }

    /**
     * A nonzero state code is an error; zero only reaches ZEGO_PLAY_SUCCESS, and the move to
     * ZEGO_PLAY_SUCCESS_REAL waits for a quality report with real frames.
     */
    override fun onPlayStateUpdate(stateCode: Int, streamID: String?) {
        if (stateCode != 0) {
            zegoLiveState.value = ZegoLiveState.ZEGO_PLAY_ERROR
            AppLogger.getInstance().i(LivePlayViewModel::class.java, "拉流失败, streamID : %s, errorCode : %d", streamID,
                stateCode)
        } else {
            zegoLiveState.value = ZegoLiveState.ZEGO_PLAY_SUCCESS

            // 1: 等比缩放填充
            ZGManager.sharedInstance().api().setViewMode(1, mRoomID)
        }
    }

    /**
     * Only acts while the state is ZEGO_PLAY_SUCCESS. Example: a report with vdjFps 15 and vkbps
     * 800 adds the floating window and promotes to ZEGO_PLAY_SUCCESS_REAL; a report with vdjFps 0
     * instead sets ZEGO_PLAY_ERROR and posts LivePlayFinishEvent. Once the state has left
     * ZEGO_PLAY_SUCCESS, later reports match neither branch, so a frame-rate drop after playback
     * is confirmed changes nothing.
     */
    override fun onPlayQualityUpdate(streamID: String?, quality: ZegoPlayStreamQuality?) {
        quality?.apply {
            if (vdjFps > 0 && vkbps > 0 && zegoLiveState.value == ZegoLiveState.ZEGO_PLAY_SUCCESS) {
                if (zegoLiveState.value == ZegoLiveState.ZEGO_PLAY_SUCCESS_REAL) {
                    return
                }

                // 悬浮窗显示直播画面
                FloatingLiveRoomView.get().add(mRoomID)
                // This state gates hongbao handling, hongbao results and updatePlayView.
                zegoLiveState.value = ZegoLiveState.ZEGO_PLAY_SUCCESS_REAL

                return@apply
            }

            if (zegoLiveState.value == ZegoLiveState.ZEGO_PLAY_SUCCESS) {
                if (zegoLiveState.value == ZegoLiveState.ZEGO_PLAY_ERROR) {
                    return@apply
                }

                zegoLiveState.value = ZegoLiveState.ZEGO_PLAY_ERROR
                EventBus.getDefault().post(LivePlayFinishEvent())
            }
        }
    }

    override fun onInviteJoinLiveRequest(code: Int, roomId: String?, fromUserID: String?, fromUserName: String?) {

    }

    override fun onRecvEndJoinLiveCommand(roomId: String?, fromUserID: String?, fromUserName: String?) {

    }

    override fun onVideoSizeChangedTo(streamID: String?, width: Int, height: Int) {

    }

    override fun onKickOut(code: Int, roomId: String?, customContent: String?) {

    }

    /**
     * Only logged; a disconnect does not change zegoLiveState.
     */
    override fun onDisconnect(code: Int, roomId: String?) {
        AppLogger.getInstance().i(LivePlayViewModel::class.java, "房间与server断开连接")

    }

    override fun onReconnect(code: Int, roomId: String?) {

    }

    override fun onTempBroken(code: Int, roomId: String?) {

    }

    override fun onRoomInfoUpdated(roomInfo: ZegoRoomInfo?, roomId: String?) {

    }

    /**
     * Streams whose ID differs from mRoomID are skipped one by one; the matching stream is
     * restarted when added and ended when deleted.
     */
    override fun onStreamUpdated(type: Int, zegoStreamInfos: Array<out ZegoStreamInfo>?, roomId: String?) {
        AppLogger.getInstance()
            .i(LivePlayViewModel::class.java, "onStreamUpdated: type:%s, zegoStreamInfos:%s, s:%s", type,
                zegoStreamInfos, roomId)

        zegoStreamInfos?.forEach {
            if (it.streamID != mRoomID) {
                return@forEach
            }

            // 2001: 流新增, 2002: 流删除
            if (type == 2001) {
                // ZEGO_PLAY_FINISH is treated as final here, so a stream added again after the
                // live has ended is not played.
                if (zegoLiveState.value != ZegoLiveState.ZEGO_PLAY_FINISH) {
                    zegoLiveState.value = ZegoLiveState.ZEGO_PLAY
                    ZGManager.sharedInstance().api().startPlayingStream(mRoomID, playView)
                }

            } else if (type == 2002) {
                // The same stop, finish state and finish event as a CLOSE_LIVE room message, so
                // either signal ends playback.
                stopPlay()
                zegoLiveState.value = ZegoLiveState.ZEGO_PLAY_FINISH

                EventBus.getDefault().post(LivePlayFinishEvent())
            }

        }
    }

    override fun onStreamExtraInfoUpdated(streamInfos: Array<out ZegoStreamInfo>?, roomId: String?) {
        AppLogger.getInstance().i(LivePlayViewModel::class.java, "onStreamExtraInfoUpdated")
    }

    override fun onRecvCustomCommand(userID: String?, userName: String?, content: String?, roomId: String?) {

    }

    /**
     * Replaces the IM callback each time startPlay reaches this point. Room messages carry JSON
     * control messages from one fixed sender; big-room messages carry chat text (category 1) and
     * like counts (category 3).
     */
    private fun initZegoIM() {
        ZGManager.sharedInstance().api().setZegoIMCallback(object : IZegoIMCallback {
            override fun onUserUpdate(userStates: Array<out ZegoUserState>?, updateType: Int) {

            }

            override fun onRecvRoomMessage(roomId: String?, msgList: Array<out ZegoRoomMessage>?) {
                AppLogger.getInstance()
                    .i(LivePlayViewModel::class.java, "onRecvRoomMessage: %s", "$roomId, ${objectString(msgList)}")

                msgList?.forEach { msg ->
                    when (msg.messageCategory) {
                        1 -> {
                            Log.v(TAG, "fromUserID: ${msg.fromUserID}")
                            // 只处理系统账号发出的房间消息
                            if (msg.fromUserID != "100100100100") {
                                // return@forEach skips only this message; the rest of the array is
                                // still handled.
                                return@forEach
                            }

                            try {
                                // extend is first read as Any, so Gson gives a generic value; it
                                // is written back to JSON and read again as the type each status
                                // needs. Example: extend "abc" becomes the JSON text "\"abc\"",
                                // which reads back as the String abc.
                                val content: RecvRoomMessageContent<Any> =
                                    gsonInstance.fromJson(msg.content,
                                        object : TypeToken<RecvRoomMessageContent<Any>>() {}.type)
                                val contentExtendJson = gsonInstance.toJson(content.extend)
                                // Statuses not listed here are ignored without error.
                                when (content.status) {
                                    RecvRoomMessageContent.Status.ENTER_ROOM.status -> {
                                        // 用户进入直播间
                                        val nickName: String = gsonInstance.fromJson(contentExtendJson,
                                            object : TypeToken<String>() {}.type)

                                        val myNickName = ServiceFactory.accountService.getAccountInfo()?.nickName
                                        // The viewer's own entry goes into the chat queue as a
                                        // UserAccessMessage, while other viewers' entries go to
                                        // the entry banner through EventBus; both raise the online
                                        // count.
                                        if (myNickName == nickName) {
                                            addRoomMsg(UserAccessMessage().apply {
                                                nick = nickName
                                            })
                                        } else {
                                            EventBus.getDefault().post(UserEnterView.UserEnterViewEvent(nickName))
                                        }

                                        // An unset count counts as 0, so the first entry gives 1.
                                        onlineCount.value = (onlineCount.value ?: 0) + 1
                                    }

                                    RecvRoomMessageContent.Status.CLOSE_LIVE.status -> {
                                        // 主播已结束直播
                                        stopPlay()
                                        // Setting ZEGO_PLAY_FINISH also keeps onStreamUpdated from
                                        // restarting the stream.
                                        zegoLiveState.value = ZegoLiveState.ZEGO_PLAY_FINISH

                                        EventBus.getDefault().post(LivePlayFinishEvent())
                                    }

                                    RecvRoomMessageContent.Status.HONGBAO.status -> {
                                        // 新的红包
                                        if (zegoLiveState.value == ZegoLiveState.ZEGO_PLAY_SUCCESS_REAL) {
                                            val hongbao: HongbaoInfo = gsonInstance.fromJson(contentExtendJson,
                                                object : TypeToken<HongbaoInfo>() {}.type)
                                            hongbaoInfo.value = hongbao
                                        }
                                    }

                                    RecvRoomMessageContent.Status.GOODS_EXPLAIN.status -> {
                                        // 主播讲解商品
                                        fetchActiveGoodsResponse()
                                    }

                                    RecvRoomMessageContent.Status.HONGBAO_RESULT.status -> {
                                        // 红包领取结果
                                        if (zegoLiveState.value == ZegoLiveState.ZEGO_PLAY_SUCCESS_REAL) {
                                            val result: HongbaoResult =
                                                gsonInstance.fromJson(contentExtendJson,
                                                    object : TypeToken<HongbaoResult>() {}.type)
                                            redLotteryResult(result)
                                        }
                                    }

                                    RecvRoomMessageContent.Status.SHOPPING_BUBBLE.status -> {
                                        // 气泡提示弹窗
                                        val nickName: String =
                                            gsonInstance.fromJson(contentExtendJson, object : TypeToken<String>() {}.type)
                                        // Only the nickname is passed on; the bubble view decides
                                        // what to show.
                                        EventBus.getDefault().post(ShoppingBubbleView.ShoppingBubbleEvent(nickName))
                                    }

                                    RecvRoomMessageContent.Status.GRASS_CHANGE.status -> {
                                        // 直播间公告变化
                                        val desc: String =
                                            gsonInstance.fromJson(contentExtendJson, object : TypeToken<String>() {}.type)
                                        // If no room info is loaded, nothing is changed, but the
                                        // reassignment below still notifies observers with null.
                                        mRoomInfo.value?.apply {
                                            this.desc = desc
                                        }

                                        // Changing desc in place does not notify observers;
                                        // assigning the same object again does.
                                        mRoomInfo.value = mRoomInfo.value
                                    }

                                    RecvRoomMessageContent.Status.PASSIVE_GRASS.status -> {
                                        // 新的种草公屏通知

                                        val myNickName = ServiceFactory.accountService.getAccountInfo()?.nickName
                                        val anchorNickName: String = gsonInstance.fromJson(contentExtendJson,
                                            object : TypeToken<String>() {}.type)
                                        // Skipped when the local nickname is unknown or equals the
                                        // nickname in the message; return@forEach moves on to the
                                        // next message.
                                        if (myNickName.isNullOrEmpty() || myNickName == anchorNickName) {
                                            return@forEach
                                        }

                                        addRoomMsg(PassiveGrassMessage().apply {
                                            nick = anchorNickName
                                        })
                                    }

                                    RecvRoomMessageContent.Status.STICKER_CHANGE.status -> {
                                        // 直播间贴纸变化
                                        val stickerItem: StickerItem = gsonInstance.fromJson(contentExtendJson,
                                            object : TypeToken<StickerItem>() {}.type)

                                        // positionType 0 is the top slot and 1 the bottom; any
                                        // other value changes neither slot.
                                        val stickerPositionTop = 0
                                        val stickerPositionBottom = 1

                                        // A sticker is shown only with a nonzero decalsId, status
                                        // 1 and a non-empty url. Example: the top slot holds
                                        // decalsId 7; a message with decalsId 7 and status 1 is
                                        // ignored so observers are not notified again, while a
                                        // message with status 0 clears the slot whatever its
                                        // decalsId.
                                        if (stickerItem.positionType == stickerPositionTop) {
                                            if (stickerItem.decalsId != 0L && stickerItem.status == 1 && !stickerItem.url.isNullOrEmpty()) {
                                                if (topStickerItem.value?.decalsId != stickerItem.decalsId) {
                                                    topStickerItem.value = stickerItem
                                                }

                                            } else {
                                                topStickerItem.value = null
                                            }
                                        }

                                        // Same rules as the top slot, applied to the bottom one.
                                        if (stickerItem.positionType == stickerPositionBottom) {
                                            if (stickerItem.decalsId != 0L && stickerItem.status == 1 && !stickerItem.url.isNullOrEmpty()) {
                                                if (bottomStickerItem.value?.decalsId != stickerItem.decalsId) {
                                                    bottomStickerItem.value = stickerItem
                                                }

                                            } else {
                                                bottomStickerItem.value = null
                                            }
                                        }
                                    }

                                    RecvRoomMessageContent.Status.FOLLOW.status -> {
                                        val nickName: String =
                                            gsonInstance.fromJson(contentExtendJson, object : TypeToken<String>() {}.type)
                                        // A follow message with an empty nickname is not shown.
                                        if (nickName.isNotEmpty()) {
                                            addRoomMsg(FollowMessage().apply {
                                                nick = nickName
                                            })
                                        }
                                    }

                                    RecvRoomMessageContent.Status.LOTTERY.status -> {
                                        // 直播间-发起抽奖
                                        val info: LotteryInfo =
                                            gsonInstance.fromJson(contentExtendJson, object : TypeToken<LotteryInfo>() {}.type)
                                        // A newer lottery replaces the current one without any ID
                                        // check.
                                        lotteryInfo.value = info
                                    }

                                    RecvRoomMessageContent.Status.LOTTERY_CANCEL.status -> {
                                        // 直播间-取消抽奖
                                        val info: LotteryInfo =
                                            gsonInstance.fromJson(contentExtendJson, object : TypeToken<LotteryInfo>() {}.type)
                                        // A cancel for another redPacketId, or one that comes when
                                        // no lottery is set, is ignored.
                                        if (lotteryInfo.value != null && info.redPacketId == lotteryInfo.value?.redPacketId) {
                                            lotteryInfo.value = null
                                        }
                                    }
                                    RecvRoomMessageContent.Status.NOTICE.status -> {
                                        //公告消息
                                        val info: NoticeMessage =
                                            gsonInstance.fromJson(contentExtendJson, object : TypeToken<NoticeMessage>() {}.type)
                                        // A missing noticeMsg is sent as an empty string.
                                        EventBus.getDefault().post(NoticeMessageView.NoticeMessageEvent(info.noticeMsg ?: ""))

                                    }
                                }

                            } catch (e: Exception) {
                                // The try sits inside the loop, so malformed JSON or a type
                                // mismatch, such as an object where a String is expected, loses
                                // only this message.
                                e.printStackTrace()
                            }

                        }

                        else -> {

                        }
                    }

                }
            }

            override fun onUpdateOnlineCount(roomId: String?, count: Int) {

            }

            // Category 1 becomes a chat line in the queue; category 3 carries a like count as
            // text.
            override fun onRecvBigRoomMessage(roomId: String?, msgList: Array<out ZegoBigRoomMessage>?) {
                Log.v(TAG, "onRecvBigRoomMessage: ${"$roomId, ${objectString(msgList)}"}")
                msgList?.forEach { msg ->
                    when (msg.messageCategory) {
                        1 -> {
                            val userId: String = msg.fromUserID
                            val nickName: String = msg.fromUserName
                            val content: String = msg.content

                            addRoomMsg(ChatMsg().apply {
                                from = userId
                                nick = nickName
                                this.content = content
                            })
                        }

                        // Example: content "5" adds 5 to likeNum, if it is seeded, and posts a
                        // heart event for 5; non-numeric content throws, is caught and drops only
                        // this message.
                        3 -> try {
                            val num = msg.content.toInt()
                            addLikeNum(num)
                            EventBus.getDefault().post(LiveHeartView.LiveLikeEvent(num))

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        else -> {

                        }
                    }


                }
            }

        })
    }

    /**
     * Sends through the SDK instead of the HTTP barrage endpoint; the local echo into the chat
     * queue happens only on result code 0, using the account nickname or "我" as fallback, and a
     * failure shows a toast.
     */
    @Deprecated("改用 sendBarrage()")
    fun sendChatMessage(content: String) {
        ZGManager.sharedInstance().api().sendBigRoomMessage(1, 1, content,
            object : IZegoBigRoomMessageCallback {
                override fun onSendBigRoomMessage(code: Int, roomId: String?, msgId: String?) {
                    Log.d(TAG, "on send msg: $code, $roomId, $msgId")
                    if (code != 0) {
                        Log.w(TAG, "chat fail $code, $content")
                        showToast(msg = "发送聊天消息失败")
                        return
                    }


                    addRoomMsg(ChatMsg().apply {
                        nick = ServiceFactory.accountService.getAccountInfo()?.nickName ?: "我"
                        this.content = content
                    })
                }

            })
    }

    /**
     * The outcome is handled by SendBarrageCallback, which receives this view model and the text.
     */
    fun sendBarrage(content: String) {
        ApiRequest2().host(HostUtils.API_LIVE_HOST).path("/live-api/app/live/room/v1/sendBarrage")
            .addParam("roomId", mRoomID)
            .addParam("msg", content).post(SendBarrageCallback(this, content), BaseApiResponse::class.java)
    }

    /**
     * The count is sent as its decimal text, the form the category-3 branch of
     * onRecvBigRoomMessage parses; the send result is ignored, the count is also reported over
     * HTTP, and the local likeNum is not changed here.
     */
    fun sendLikeMessage(count: Int) {
        ZGManager.sharedInstance().api()
            .sendBigRoomMessage(1, 3,
                count.toString(), IZegoBigRoomMessageCallback { _, _, _ -> })

        interactionByLiveRoom(count)
    }

    fun addRoomMsg(msg: RoomMessage) {
        // Stamped just before queueing, so every queued message carries the time it was added.
        msg.timestamp = System.currentTimeMillis()
        roomMessageList.add(msg)
    }

    /**
     * Polls until it finds a message whose timeout() is false and discards every timed-out message
     * it passes. poll can still return null if another thread emptied the queue after the
     * isNotEmpty check; ?.run skips that and the loop checks again. Returns null when the queue is
     * empty.
     */
    fun fetchRoomMsg(): RoomMessage? {
        while (roomMessageList.isNotEmpty()) {
            roomMessageList.poll()?.run {
                if (!timeout()) {
                    return this
                } else {
                    Log.w(TAG, "msg $this is timeout")
                }
            }
        }

        return null
    }

    /**
     * On success the local description is updated and re-posted so observers see it, then the
     * callback gets true; a failure only calls the callback with false.
     */
    fun editRoomDesc(roomDesc: String, callback: (success: Boolean) -> Unit) {
        ApiRequest().path("/live-api/live/edit_room").addParam("room_id", mRoomID).addParam("room_desc", roomDesc)
            .post(ApiRequest.Parameters(BaseApiResponse::class.java, desc = "修改公告",
                onFailed = { callback.invoke(false) }), { resp ->
                mRoomInfo.value?.desc = roomDesc
                mRoomInfo.value = mRoomInfo.value

                callback.invoke(true)
            })
    }

    /**
     * No failure handler is passed, so the callback runs only when the request succeeds.
     */
    fun closeRoom(callback: () -> Unit) {
        ApiRequest().path("/live-api/live/close_room").addParam("room_id", mRoomID)
            .post(ApiRequest.Parameters(BaseApiResponse::class.java, desc = "关播"),
                { callback.invoke() })
    }

    /**
     * With no live session ID, the list is cleared to null and no request is made; otherwise one
     * page of at most 100 goods is requested.
     */
    fun fetchClosedRoomGoods() {
        val sessionId = mRoomInfo.value?.getSessionInfo()?.liveSessionId

        if (sessionId.isNullOrEmpty()) {
            closedRoomGoodsList.value = null
            return
        }

        ApiRequest2().path("/shop-api/goods/v1/closedRoomGoods").addParam("currentPage", 1)
            .addParam("liveSessionId", sessionId).addParam("sign", "string").addParam("startIndex", 0)
            .addParam("pageSize", 100).post(object : ApiCallback<GoodsListResponse> {
                override fun onResponse(response: GoodsListResponse) = postMainExecute {
                    closedRoomGoodsList.value = response.data
                }
            }, GoodsListResponse::class.java)
    }

    /**
     * An empty or null ID returns at once without calling the callback; the callback runs only on
     * a response.
     */
    fun fetchGrabRedPackets(hongbaoId: String?, callback: (() -> Unit)? = null) {
        if (hongbaoId.isNullOrEmpty()) {
            return
        }


        ApiRequest2().host(HostUtils.API_LIVE_HOST).path("/live-api/app/live/room/v1/grabRedPackets")
            .addParam("id", hongbaoId)
            .post(object : ApiCallback<BaseApiResponse> {
                override fun onResponse(response: BaseApiResponse) = postMainExecute {
                    callback?.invoke()
                }
            }, BaseApiResponse::class.java)
    }

    /**
     * An unknown nickname is sent as an empty string, and the response is ignored.
     */
    fun fetchPassiveGrass() {
        val nickName: String? = ServiceFactory.accountService.getAccountInfo()?.nickName

        ApiRequest().path("/live-api/live/change_status").addParam("room_id", mRoomID).addParam("nick", nickName ?: "")
            .addParam("status", 11).post(ApiRequest.Parameters(BaseApiResponse::class.java,
                desc = "发送种草公屏消息"), { })
    }

    /**
     * Seeds followStatus and likeNum; a response with null data leaves both unchanged.
     */
    fun getRoomInfoByUser() {
        ApiRequest2().host(HostUtils.API_LIVE_HOST).path("/live-api/app/live/room/v1/getRoomInfoByUser")
            .addParam("roomId", mRoomID).post(object : ApiCallback<FollowResponse> {
                override fun onResponse(response: FollowResponse) = postMainExecute {
                    response.data?.let {
                        followStatus.value = it.followStatus
                        likeNum.value = it.likeNum
                    }
                }
            }, FollowResponse::class.java)
    }

    /**
     * The response is ignored; this only reports the like count to the server.
     */
    private fun interactionByLiveRoom(num: Int) {
        ApiRequest2().host(HostUtils.API_LIVE_HOST).path("/live-api/app/live/room/v1/interactionByLiveRoom")
            .addParam("num", num).addParam("roomId", mRoomID).addParam("type", 1)
            .post(object : ApiCallback<BaseApiResponse> {
                override fun onResponse(response: BaseApiResponse) = postMainExecute {
                }
            }, BaseApiResponse::class.java)
    }

    /**
     * The callback runs on a response; followStatus is left for the caller to refresh.
     */
    fun follow(callback: () -> Unit) {
        ApiRequest2().host(HostUtils.API_LIVE_HOST).path("/live-api/app/live/room/v1/follow")
            .addParam("roomId", mRoomID)
            .addParam("status", 1).post(object : ApiCallback<BaseApiResponse> {
                override fun onResponse(response: BaseApiResponse) = postMainExecute {
                    callback.invoke()
                }
            }, BaseApiResponse::class.java)
    }

    /**
     * Example: likeNum 10 and num 3 give 13; if likeNum was never seeded it stays null and the
     * likes are dropped.
     */
    fun addLikeNum(num: Int) {
        likeNum.value?.let { likeNum.value = it + num }
    }

    /**
     * A response with null data clears lotteryInfo.
     */
    fun getOnTimeRedPacketByRoom() {
        ApiRequest2().host(HostUtils.API_LIVE_HOST).path("/live-api/app/live/room/v1/getOnTimeRedPacketByRoom")
            .addParam("roomId", mRoomID).post(object : ApiCallback<LotteryResponse> {
                override fun onResponse(response: LotteryResponse) = postMainExecute {
                    lotteryInfo.value = response.data
                }
            }, LotteryResponse::class.java)
    }

    /**
     * 观众端获取
     */
    @JvmName("getSwiftMsgList_2")
    fun getSwiftMsgList() {
        // Renamed on the JVM because the swiftMsgList property already generates a
        // getSwiftMsgList() getter with the same signature; the request asks for one page of at
        // most 100 replies.
        ApiRequest2().host(HostUtils.API_LIVE_HOST).path("/live-api/app/live/room/v1/swiftMsgList")
            .addParam("currentPage", 1)
            .addParam("pageSize", 100).addParam("roomId", mRoomID).addParam("sign", "string")
            .addParam("startIndex", 0).post(object : ApiCallback<SwiftMsgResponse> {
                override fun onResponse(response: SwiftMsgResponse) = postMainExecute {
                    swiftMsgList.value = response.data
                }
            }, SwiftMsgResponse::class.java)
    }

    /**
     * Renamed on the JVM for the same clash with the liveRoomBanner property's generated getter;
     * this is a GET to the shop host, not the live host.
     */
    @JvmName("getLiveRoomBanner_2")
    fun getLiveRoomBanner() {
        ApiRequest2().host(HostUtils.API_SHOP_HOST).path("/shop-api/app/goods/v1/getLiveRoomBanner")
            .addParam("liveRoomId", mRoomID).get(object : ApiCallback<LiveRoomBannerResponse> {
                override fun onResponse(response: LiveRoomBannerResponse) = postMainExecute {
                    liveRoomBanner.value = response.data
                }
            }, LiveRoomBannerResponse::class.java)
    }

    // 直播间红包领取结果
    private fun redLotteryResult(result: HongbaoResult) {
        // The room message is the same for every viewer: the winners' lines go to the chat, and the
        // result, with this viewer's own hadLucky, only to a viewer who joined.
        ApiRequest2().host(HostUtils.API_LIVE_HOST).path("/live-api/app/live/room/v1/redLotteryResult")
            .addParam("redId", result.redId)
            .get(RedLotteryResultCallback(this, result), RedLotteryResultResponse::class.java)
    }

    /**
     * Asks for one page of at most 100 entries; null data reaches the callback as an empty list.
     */
    fun currentBlackList(callback: (blackList: List<Black>) -> Unit) {
        ApiRequest2()
            .host(HostUtils.API_LIVE_HOST)
            .path("/live-api/anchor/barrage/v1/currentBlacklist")
            .addParam("roomId", mRoomID)
            .addParam("currentPage", 1)
            .addParam("pageSize", 100)
            .addParam("sign", "string")
            .addParam("startIndex", 0)
            .post(object : ApiCallback<BlackListResponse> {
                override fun onResponse(response: BlackListResponse) = postMainExecute {
                    callback.invoke(response.data ?: emptyList())
                }
            }, BlackListResponse::class.java)
    }

    /**
     * The callback runs only on a response; no local list is updated here.
     */
    fun addBlackList(userId: String, type: Int, callback: () -> Unit) {
        ApiRequest2().host(HostUtils.API_LIVE_HOST).path("/live-api/anchor/barrage/v1/addBlacklist")
            .addParam("roomId", mRoomID)
            .addParam("type", type)
            .addParam("userId", userId)
            .post(object : ApiCallback<BaseApiResponse> {
                override fun onResponse(response: BaseApiResponse) = postMainExecute {
                    callback.invoke()
                }
            }, BaseApiResponse::class.java)
    }

    /**
     * Same pattern as addBlackList: the callback runs only on a response.
     */
    fun unBlack(userId: String, callback: () -> Unit) {
        ApiRequest2().host(HostUtils.API_LIVE_HOST).path("/live-api/anchor/barrage/v1/unblack")
            .addParam("roomId", mRoomID)
            .addParam("userId", userId)
            .post(object : ApiCallback<BaseApiResponse> {
                override fun onResponse(response: BaseApiResponse) = postMainExecute {
                    callback.invoke()
                }
            }, BaseApiResponse::class.java)
    }

    /**
     * The response is handled by GetAnchorListCallback, which receives this view model.
     */
    fun getAnchorList() {
        ApiRequest2().host(HostUtils.API_LIVE_HOST)
            .path("/live-api/app/live/room/v1/anchorList")
            .addParam("roomId", mRoomID)
            .post(GetAnchorListCallback(this), AnchorListResponse::class.java)
    }
}
