/*
 * Hosts a web page for live-room event reporting inside a MallFragment and forwards named events
 * to it. load stores the room and session ids, then calls initialize, which builds the page URL
 * and swaps the fragment into its container. Only after that does load attach the root to the
 * parent and register the screen with the activity. Each forwarding method does nothing until
 * initialize has created the fragment. The companion constants are the event names passed to
 * sendAnalyWeb.
 */
package com.ixvolio.mallsdk.live.manage

import android.net.Uri

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.net.Api
import com.ixvolio.mallsdk.common.ui.BaseActivity
import com.ixvolio.mallsdk.common.ui.ScreenView
import com.ixvolio.mallsdk.common.utils.AppLogger
import com.ixvolio.mallsdk.mall.MallFragment
import com.ixvolio.mallsdk.mall.data.PointLogBean
import com.ixvolio.mallsdk.mall.data.PointLogOption

class SendAnalyWebManager(activity: BaseActivity) : ScreenView(activity) {

    override fun initialize() {
        inflateRoot(R.layout.layout_live_room_analyweb)
        var url = Api.SEND_ANALY_WEB
        with(Uri.Builder()) {
            // The base address is set as an already-encoded path, so it is not escaped again; only
            // the query parameters below are encoded.
            encodedPath(url)
            // Each id is added only when it is non-null and non-empty. For example, roomId "12"
            // with an empty session id gives the base address followed by ?roomId=12.
            roomId?.takeIf { !it.isNullOrEmpty() }?.also {
                appendQueryParameter("roomId", roomId)
            }
            liveSessionId?.takeIf { !it.isNullOrEmpty() }?.also {
                appendQueryParameter("liveSessionId", liveSessionId)
            }
            url = toString()
        }
        AppLogger.getInstance().i(
            SendAnalyWebManager::class.java,
            "当前直播间埋点上报地址：%s",
            url
        )
        mallFragment = MallFragment.newInstance(url, true)

        // 添加mallFragment
        val fm: FragmentManager = activity.supportFragmentManager
        val transaction: FragmentTransaction = fm.beginTransaction()
        // replace removes any fragment already in the container, so a repeated load leaves one
        // MallFragment there and does not stack them.
        transaction.replace(R.id.mall_frag_container, mallFragment!!)
        transaction.commit()
    }

    private var mallFragment: MallFragment? = null
    /**
     * Both ids start empty, so the URL builder leaves them out unless load supplies values.
     */
    private var roomId: String? = ""
    private var liveSessionId: String? = ""

    fun load(roomId: String?, liveSessionId: String?) {
        this.roomId = roomId
        this.liveSessionId = liveSessionId
        initialize()
        // parent must be non-null here or this throws, and root exists only because initialize ran
        // just above.
        parent!!.addView(root)
        activity.addScreenView(this)
    }

    fun sendAnalyWeb(eventName: String, option: PointLogOption? = null) {
        mallFragment?.let {
            // Every event is reported with the action type "click", whatever its name.
            val point = PointLogBean(eventName, "click", option)
            mallFragment?.sendAnalyWeb(point)
        }
    }

    /** Runs [action] once the analytics page has first loaded. */
    fun onPageLoaded(action: () -> Unit) {
        // Replaces any earlier action, and the action is lost if the fragment has not been created
        // yet.
        mallFragment?.pageLoaded = action
    }

    fun onUserCode(userCode: String?) {
        mallFragment?.let {
            mallFragment?.onUserCode(userCode)
        }
    }

    companion object {
        const val LIVE_ENTERROOM = "live_enterRoom"  //1.进入直播间-->点进直播间后
        const val LIVE_CLICKSRATEGY = "live_clickSrategy" //2.点击留下攻略

        const val LIVE_CLICKSHOPBAG = "live_clickShopbag" //3.点击购物袋-->点击直播间购物袋

        const val LIVE_CLICKSHOPBAGGOOD  = "live_clickShopbagGood" // 3.1 商品页

        const val LIVE_CLICKSHOPBAGCOUPON  = "live_clickShopbagCoupon" // 3.2 优惠券页
        const val LIVE_CLICKSHOPBAGGETCOUPON="live_clickShopbaggetCoupon" // 点击领取
        const val LIVE_CLICKSHOPBAGBUY  = "live_clickShopbagBuy" // 3.3 消费记录页
        const val LIVE_CLICKSHOPBAGBUYSURE = "live_clickShopbagBuySure" // 3.4 确认支付
       const val LIVE_CLICKSHOPBAGADDCART = "live_clickShopbagAddcart" // 3.5 点击添加购物车
       const val LIVE_CLICKSHOPBAGCART = "live_clickShopbagCart" // 3.6 点击购物车button
       const val LIVE_CLICKSHOPBAGORDER = "live_clickShopbagOrder" // 3.7 点击确认订单button


        const val LIVE_CLICKCARD = "live_clickCard"  //4.点击卡牌购买-->点击直播间卡牌购买

        const val LIVE_CLICKCARDBUY = "live_clickCardBuy" //4.1点击购买
        const val LIVE_CLICKCHAT = "live_clickChat" //5.点击聊天
        const val LIVE_CLICKCHATSEND  = "live_clickChatSend"
        const val LIVE_CLICKSHARE  = "live_clickShare" //6.点击分享
        const val LIVE_CLICKCLOSE = "live_clickClose" //7.关播
        const val LIVEEND_CLICKGOOD = "liveEnd_clickGood" //7.1点击喜欢打投
    }


}
