/*
 * Lets the goods and appointment sheets load and read goods, coupons and the next announced
 * session without knowing which room view model backs them. The `out` projection lets an
 * implementation expose a LiveData of a SessionInfo subtype.
 */
package com.ixvolio.mallsdk.live

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixvolio.mallsdk.live.model.CouponEntity
import com.ixvolio.mallsdk.live.model.GoodsInfo
import com.ixvolio.mallsdk.live.model.SessionInfo

/**
 * What the room's bottom sheets (goods, appointment) read of the room they open over: the live room's view model or
 * the replay's.
 */
interface RoomSheetViewModel {
    /** 房间id */
    val mRoomID: String
    /** 直播场次商品列表 */
    val goodsList: MutableLiveData<List<GoodsInfo>?>
    /** 优惠券列表 */
    val couponList: MutableLiveData<List<CouponEntity>?>
    /** 下一个预告的直播场次 */
    val nextAdvanceSessionInfo: LiveData<out SessionInfo?>

    fun fetchLiveSessionGoods()

    fun getCouponListByLiveSession()

    fun sendAnalyWeb(eventName: String)
}
