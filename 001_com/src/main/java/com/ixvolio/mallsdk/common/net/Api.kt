/*
 * Keeps the endpoint addresses in one place. Most entries are const paths that begin with
 * /shop-api or /live-api and carry no host. VERIFY_CODE_IMG and the H5 page addresses are instead
 * full URLs built from the HostUtils hosts. Those full URLs are plain vals, evaluated once when
 * Api is first accessed, so a host saved later through HostUtils reaches them only after the
 * process restarts.
 */
package com.ixvolio.mallsdk.common.net

/**
 * API的列表，方便查看
 *
 */
object Api {
    val VERIFY_CODE_IMG = "${HostUtils.API_SHOP_HOST}/shop-api/app/user/v1/VerifyCodeImg"
    /**
     * The relative paths from here on start with a slash. The default hosts in HostUtils have no
     * trailing slash, so joining a host and a path by plain concatenation gives no double slash.
     */
    const val SEND_CODE_SMS = "/shop-api/app/user/v1/sendCodeSms"
    const val LOGIN_BY_MOBILE = "/shop-api/app/user/v1/loginByMobile"
    const val LOGIN_BY_CODE = "/shop-api/app/user/v1/getToken"
    const val UPDATE_USER = "/shop-api/app/user/v1/updateUser"
    const val SESSION_LIST = "/shop-api/app/live/anchor/v1/sessionList"
    const val ROOM_GOODS = "/shop-api/app/live/anchor/v1/roomGoodsByReq"
    const val LIVE_SESSION_GOODS = "/shop-api/goods/v1/liveSessionGoods"
    const val SET_ROOM_GOODS_STATUS_BY_REQ = "/shop-api/app/live/anchor/v1/setRoomGoodsStatusByReq"
    const val GET_COUPON_LIST_BY_SESSION_ID = "/shop-api/app/live/anchor/v1/getCouponListBySessionId"
    const val UPLOAD_IMAGE = "/shop-api/oss/file/v1_0/uploadImage"
    const val CLOSED_ROOM_GOODS = "/shop-api/goods/v1/closedRoomGoods" // 移除弹窗商品

    // 用户相关的API分界线
    const val GET_COUPON_LIST_BY_LIVE_SESSION = "/shop-api/app/coupon/v1/getCouponListByLiveSession" // 获取优惠券列表
    const val LIVE_SESSION_ACTIVE_GOODS = "/shop-api/app/goods/v1/liveSessionActiveGoods" // 弹窗商品列表
    const val GET_JUMP_CONFIG_BY_TYPE = "/shop-api/app/config/v1/getJumpConfigByType" // 按类型获取跳转地址

    const val GET_LIVE_ROOM_BANNER = "/shop-api/app/goods/v1/getLiveRoomBanner" // 获取banner列表
    // 用户相关的API分界线

    // 新版用户相关API
    const val GET_ROOMS = "/live-api/live/get_rooms" // 获取房间列表
    /**
     * The /live-api paths below differ from the /shop-api ones only by their prefix; nothing in
     * this object ties either prefix to a particular host.
     */
    const val GET_ANCHORS = "/live-api/live/get_anchors" // 获取主播列表
    const val ADD_ANCHOR = "/live-api/live/add_anchor" // 新增主播
    const val DEL_ANCHOR = "/live-api/live/del_anchor" // 下架主播
    const val EDIT_ROOM = "/live-api/live/edit_room" // 修改房间信息
    const val ENTERING = "/live-api/live/room/entering" // 主播或观众进入到直播间
    const val ENTERING_WITHOUT_TOKEN = "/live-api/live/room/v2/room/entering" // 主播或观众无token情况下进入到直播间
    const val CLOSE_ROOM = "/live-api/live/close_room" // 关闭指定房间的直播
    const val OPEN_ROOM = "/live-api/live/open_room" // 指定开播房间
    const val SEND_RED_PACKETS = "/live-api/live/send_red_packets" // 发红包
    const val GRAB_RED_PACKETS = "/live-api/app/live/room/v1/grabRedPackets" // 用户抢红包
    const val OPENING_ROOMS = "/live-api/live/opening_rooms" // 返回正在播放直播的房间 id
    const val PASSIVE_GRASS_CHANGE_STATUS = "/live-api/live/change_status" // 被动修改直播的状态
    const val GET_ROOM_INFO_BY_USER = "/live-api/app/live/room/v1/getRoomInfoByUser" // 用户获取房间信息
    const val INTERACTION_BY_LIVE_ROOM = "/live-api/app/live/room/v1/interactionByLiveRoom" // 看播进入直播间 直播间互动
    const val FOLLOW = "/live-api/app/live/room/v1/follow" // 用户取消或者关注直播间
    const val GET_ON_TIME_RED_PACKET_BY_ROOM = "/live-api/app/live/room/v1/getOnTimeRedPacketByRoom" // 指定房间拿红包
    const val SEND_BARRAGE = "/live-api/app/live/room/v1/sendBarrage" // 指定房间发弹幕
    const val NEXT_ADVANCE_SESSION_INFO = "/live-api/app/live/room/v1/nextAdvanceSessionInfo" // 待播场次信息
    const val SWIFT_MSG_LIST = "/live-api/app/live/room/v1/swiftMsgList" // 推荐聊天的 List
    const val RED_LOTTERY_RESULT = "/live-api/app/live/room/v1/redLotteryResult" // 红包抽奖结果
    const val ANCHOR_LIST = "/live-api/app/live/room/v1/anchorList" // 获取主播列表
    // 新版用户相关API分界线

    // 新版主播相关API
    const val CURRENT_BLACK_LIST = "/live-api/anchor/barrage/v1/currentBlacklist" // 获取当前黑名单
    const val ADD_BLACK_LIST = "/live-api/anchor/barrage/v1/addBlacklist" // 拉黑用户
    const val UN_BLACK = "/live-api/anchor/barrage/v1/unblack" // 取消拉黑
    const val KICK_OUT_ROOM = "/live-api/anchor/liveRoom/v1/kickOutRoom" // 踢出直播间
    // 新版主播相关API分界线

    // 跳转H5的地址
    val GOODS_DETAIL = "${HostUtils.H5_HOST}/#/pages/goodsDetail/GoodsDetail" // 直播间商品详情
    val HALF_SIZE_WEB = "${HostUtils.H5_HOST}/#/appPage/halfSizeWeb/HalfSizeWeb" // Web界面
    val CART_HOME = "${HostUtils.H5_HOST}/#/pages/cartHome/index" // 购物车
    val ORDER_LIST = "${HostUtils.H5_HOST}/#/pages/orderList/index" // 订单列表
    val ADDRESS_MANAGEMENT = "${HostUtils.H5_HOST}/#/pages/addressManagement/AddressManagement" // 地址管理
    val SEND_ANALY_WEB = "${HostUtils.H5_HOST}/#/appPage/sendAnalyWeb/SendAnalyWeb" // 商品发送界面分析页
    /**
     * This URL already carries the query status=goodsPopup, so any further parameter must be
     * appended with & rather than ?.
     */
    val GOODS_POPUP = "${HostUtils.H5_HOST}/#/appPage/halfSizeWeb/halfSizeWeb?status=goodsPopup" // 半屏商品弹窗
    // 跳转H5的地址分界线
}
