package com.ixvolio.mallsdk.live

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.net.Api
import com.ixvolio.mallsdk.example.waitUntil
import com.ixvolio.mallsdk.mall.MallActivity
import com.ixvolio.mallsdk.mall.listener.MallShareCallback
import com.ixvolio.mallsdk.mall.listener.MallShareCallbackSingleton
import com.ixvolio.mallsdk.mall.listener.ShareCallbackListener
import com.ixvolio.mallsdk.service.ServiceFactory
import com.ixvolio.mallsdk.stubs.MallServer
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The live room's lottery box, red packets and their results, against the stand-ins: the anchor starts
 * them through the servers' stand-in, which draws them at their times, a few seconds on.
 */
@RunWith(RobolectricTestRunner::class)
class LiveLotteryTest {

    private val server = MallServer.shared()
    /**
     * Every room controller opened, kept so closeRooms can tear each one down.
     */
    private val opened = mutableListOf<ActivityController<*>>()
    /** Rooms the viewer followed here, unfollowed after the test. */
    private val followed = mutableListOf<String>()

    /**
     * Robolectric's CountDownTimer counts nothing down unless told to, and its Choreographer moves the clock on for
     * each frame, so the box's endless shake would run the clock to the countdown's end at once: here frames come as
     * the looper's clock moves, as on a device.
     */
    @Before
    fun deviceTime() {
        System.setProperty("robolectric.useRealCountDownTimer", "true")
        ShadowChoreographer.setPaused(true)
    }

    @After
    fun closeRooms() {
        // Reversed so the room goes before the plain Activity opened ahead of it; each goes
        // through pause, stop and destroy in lifecycle order.
        opened.reversed().forEach { it.pause().stop().destroy() }
        // The unfollow calls need the viewer's token, so they run only while still logged in;
        // status 0 undoes the follow, and rooms followed before the test never entered the list,
        // so they stay followed.
        ServiceFactory.accountService.getToken()?.let { token ->
            followed.forEach { call("/live-api/app/live/room/v1/follow", """{"roomId":"$it","status":0}""", token) }
        }
        // Clearing the account logs out, so the next test starts as a tourist.
        ServiceFactory.accountService.updateAccountInfo(null)
        System.clearProperty("robolectric.useRealCountDownTimer")
        ShadowChoreographer.setPaused(false)
    }

    /** Opens the room as a host screen does and waits until its stream shows frames, which pushes 5 and 16 need. */
    private fun enter(roomId: String): LivePlayActivity {
        // A plain Activity plays the host screen: startActivity only records the intent on its
        // shadow, and nextStartedActivity hands that intent to a controller of the real
        // LivePlayActivity.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        LivePlayActivity.startActivity(from, roomId)
        val controller = Robolectric.buildActivity(LivePlayActivity::class.java, shadowOf(from).nextStartedActivity)
        opened.add(controller)
        val activity = controller.setup().get()
        // First wait for ZEGO_PLAY_SUCCESS, then idle 2 s of looper time so a quality check can
        // move the state on to ZEGO_PLAY_SUCCESS_REAL, which the assert requires.
        waitUntil { viewModel(activity).zegoLiveState.value == ZegoLiveState.ZEGO_PLAY_SUCCESS }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(ZegoLiveState.ZEGO_PLAY_SUCCESS_REAL, viewModel(activity).zegoLiveState.value)
        return activity
    }

    /** The text of a view of the room or of a popup over it; null when none shows. */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id)?.text?.toString()

    /**
     * Fails with a NullPointerException when no view has the id, unlike text, which returns null.
     */
    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Posts body as JSON with the given token, as a client other than the room would, and parses
     * the whole reply as one JSON object; use closes the response.
     */
    private fun call(path: String, body: String, token: String): JsonObject {
        val request = Request.Builder().url(server.url() + path).header("token", token)
            .post(RequestBody.create(MediaType.parse("application/json"), body))
        OkHttpClient().newCall(request.build()).execute().use { response ->
            return JsonParser.parseString(response.body()!!.string()).asJsonObject
        }
    }

    private fun tokenOf(code: String) = JsonParser.parseString(OkHttpClient().newCall(
        Request.Builder().url(server.url() + "/shop-api/app/user/v1/getToken")
            .post(RequestBody.create(MediaType.parse("application/json"), """{"code":"$code"}""")).build()
    ).execute().body()!!.string()).asJsonObject["data"].asJsonObject["token"].asString

    /** The joins (chances) of a room's red packet or lottery at the stand-in. */
    private fun joins(roomId: String, id: String) =
        server.roomState(roomId)["redPackets"].asJsonObject[id].asJsonObject["joined"].asJsonArray.size()

    /** A lottery as the anchor starts it (LotteryInfo), drawn inMillis from now. */
    private fun lottery(id: String, condition: Int, inMillis: Long) =
        """{"redPacketId":"$id","name":"保湿面霜礼盒","amount":1,"lotteryTimestamp":${System.currentTimeMillis() + inMillis},
           "condition":$condition,"category":1,"giftId":88,"giftImg":"","price":"168.5","joinedUserCount":"0",
           "redType":2,"hadJoined":false}"""

    /** A red packet as the anchor sends it (HongbaoInfo with its prize), for one grabber, drawn 3 s from now. */
    private fun redPacket(id: String, roomId: String, prize: String) =
        """{"id":$id,"room_id":"$roomId","name":"主播的红包","desc":"手慢无","condition":0,"status":1,"uid":9001,
           $prize,"amount":1,"lotteryTimestamp":${System.currentTimeMillis() + 3000}}"""

    @Test
    fun lotteryBoxJoinsByFollowAndShareAndClosesAtTheCountdownsEnd() {
        // A follow-to-join lottery runs when the viewer enters.
        server.anchorPush("1003", 14, lottery("7101", 3, 60_000))
        login()
        if (!server.roomState("1003")["followers"].asJsonArray.contains(JsonParser.parseString("1001"))) {
            followed.add("1003")
        }
        val room = enter("1003")
        waitUntil { room.findViewById<View>(R.id.lottery_countdown_ly).visibility == View.VISIBLE }
        waitUntil { text(room, R.id.lottery_countdown_tv)!!.startsWith("00:00:5") }
        // The box shakes once every 3 s.
        val box = room.findViewById<View>(R.id.lottery_box_ly)
        var shook = false
        // Sampling the rotation every 100 ms across 3 s catches one shake whatever its phase; with
        // frames paused, only this idling drives the animation.
        repeat(30) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            shook = shook || box.rotation != 0f
        }
        assertTrue(shook)

        click(room, R.id.lottery_countdown_ly)
        waitUntil { text(room, R.id.lottery_amount_tv) == "共1份 | 0人已参与" }
        assertEquals("保湿面霜礼盒", text(room, R.id.lottery_gift_name_tv))
        assertEquals("¥168.5", text(room, R.id.lottery_price_tv))
        assertEquals("关注主播参与抽奖", text(room, R.id.join_lottery_btn))
        // Following joins; the button then asks for a share, which the example host reports done: one more chance.
        click(room, R.id.join_lottery_btn)
        waitUntil { text(room, R.id.lottery_amount_tv) == "共1份 | 1人已参与" }
        assertTrue(server.roomState("1003")["followers"].asJsonArray.contains(JsonParser.parseString("1001")))
        assertEquals(View.GONE, room.findViewById<View>(R.id.follow_btn).visibility)
        assertEquals("分享直播提高中奖率", text(room, R.id.join_lottery_btn))
        // The value before sharing is kept so the wait below can tell a new lotteryInfo from the
        // old one by identity, not equality.
        val joined = viewModel(room).lotteryInfo.value
        click(room, R.id.join_lottery_btn)
        waitUntil { joins("1003", "7101") == 2 && viewModel(room).lotteryInfo.value !== joined }
        // A share the host reports not done counts for nothing.
        MallShareCallbackSingleton.register(object : MallShareCallback {
            override fun onShare(activity: FragmentActivity, url: String, imageUrl: String, title: String, text: String,
                                 callback: ShareCallbackListener?) {
                callback?.response(false)
            }
        })
        click(room, R.id.join_lottery_btn)
        // Half a second of looper time covers the round trip; joins staying at 2 shows the failed
        // share counted for nothing.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(2, joins("1003", "7101"))

        // At the countdown's end the popup closes and the box goes.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)
        assertNull(room.findViewById<View>(R.id.join_lottery_btn))
        assertEquals(View.GONE, room.findViewById<View>(R.id.lottery_countdown_ly).visibility)
        server.anchorPush("1003", 15, """{"redPacketId":"7101"}""")
    }

    @Test
    fun resultsOfACouponWonAGiftWonAndALoss() {
        login()
        val room = enter("1001")

        // A gift lottery drawn while its popup is open: won, the popup gives way to the result.
        server.anchorPush("1001", 14, lottery("7201", 0, 3000))
        waitUntil { room.findViewById<View>(R.id.lottery_countdown_ly).visibility == View.VISIBLE }
        click(room, R.id.lottery_countdown_ly)
        waitUntil { text(room, R.id.join_lottery_btn) == "立即参与抽奖" }
        click(room, R.id.join_lottery_btn)
        waitUntil { text(room, R.id.gift_name_tv) == "保湿面霜礼盒" }
        // Still counting down: it is the result that closes the lottery's popup.
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.lottery_countdown_ly).visibility)
        waitUntil { room.findViewById<View>(R.id.join_lottery_btn) == null }
        assertEquals("¥168.5", text(room, R.id.gift_price_tv))
        assertEquals("填写地址", text(room, R.id.hongbao_result_success_btn))
        waitUntil { chat(room).contains("恭喜 Mia 获得保湿面霜礼盒") }
        // Closing asks first; staying, the address page takes the prize.
        click(room, R.id.hongbao_result_close_img)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("退出将放弃本次奖品", dialog.findViewById<TextView>(R.id.dialog_info_text2).text.toString())
        dialog.findViewById<View>(R.id.dialog_btn_right).performClick()
        click(room, R.id.hongbao_result_success_btn)
        val page = shadowOf(room).nextStartedActivity
        assertEquals(MallActivity::class.java.name, page.component!!.className)
        // The address page's URL carries the lottery's id as redId, 7201 here.
        assertEquals("${Api.ADDRESS_MANAGEMENT}?statusBarTextType=1&redId=7201", page.getStringExtra(MallActivity.EXTRA_URL))
        waitUntil { room.findViewById<View>(R.id.hongbao_result_close_img) == null }

        // A coupon red packet, grabbed alone: won.
        server.anchorPush("1001", 5, redPacket("7202", "1001",
            """"category":0,"couponInfo":{"amount":20.0,"quota":199.0,"couponInfo":"满199减20"}"""))
        waitUntil { room.findViewById<View>(R.id.hongbao_grab_btn) != null }
        click(room, R.id.hongbao_grab_btn)
        waitUntil { text(room, R.id.coupon_amount) == "20" }
        assertEquals("满199减20", text(room, R.id.coupon_quota))
        click(room, R.id.hongbao_result_success_btn)
        waitUntil { room.findViewById<View>(R.id.hongbao_result_close_img) == null }

        // Another viewer grabs the next one first: lost.
        server.anchorPush("1001", 5, redPacket("7203", "1001",
            """"category":0,"couponInfo":{"amount":5.0,"quota":59.0,"couponInfo":"满59减5"}"""))
        // Another viewer grabs 7203 first with its own token; with amount 1 there is one prize, so
        // the viewer's later grab loses.
        call("/live-api/app/live/room/v1/grabRedPackets", """{"id":"7203"}""", tokenOf("host-code-1002"))
        waitUntil { room.findViewById<View>(R.id.hongbao_grab_btn) != null }
        click(room, R.id.hongbao_grab_btn)
        waitUntil { room.findViewById<View>(R.id.hongbao_result_fail_ly)?.visibility == View.VISIBLE }
        assertEquals(View.GONE, room.findViewById<View>(R.id.hongbao_result_success_ly).visibility)
        waitUntil { chat(room).contains("恭喜 Leo 获得主播的红包") }
        click(room, R.id.hongbao_result_fail_btn)
        waitUntil { room.findViewById<View>(R.id.hongbao_result_close_img) == null }
    }

    @Test
    fun redPacketPopupGrabs() {
        login()
        val room = enter("1001")
        server.anchorPush("1001", 5, redPacket("7301", "1001",
            """"category":1,"giftInfo":{"giftName":"面膜一盒","giftImg":"","price":59.0}"""))
        waitUntil { text(room, R.id.hongbao_name_tv) == "主播的红包" }
        assertEquals("手慢无", text(room, R.id.hongbao_desc_tv))
        assertEquals("面膜一盒", text(room, R.id.hongbao_gift_name_tv))
        // Category 1 carries giftInfo and no couponInfo, and the coupon line is hidden.
        assertEquals(View.GONE, room.findViewById<View>(R.id.hongbao_coupon_tv).visibility)
        click(room, R.id.hongbao_grab_btn)
        waitUntil { room.findViewById<View>(R.id.hongbao_grab_btn) == null }
        assertEquals(1, joins("1001", "7301"))
        // Drawn, it is the grabber's.
        waitUntil { text(room, R.id.gift_name_tv) == "面膜一盒" }
    }
}
