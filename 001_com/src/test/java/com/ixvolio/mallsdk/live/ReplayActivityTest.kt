/*
 * Drives ReplayActivity under Robolectric against the local MallServer. Each test starts it
 * through ReplayActivity.startActivity from a plain host activity, builds the replay from the
 * intent that call recorded, then waits on views or on ReplayViewModel live data until the
 * server's answers are in. Every controller opened is kept so the After step can tear the screens
 * down and clear the account, which stops subscribers and a login from reaching the next test.
 * Timed behaviour such as the strategy panel, the likes and the room join is reached by idling the
 * main looper by exact milliseconds.
 */
package com.ixvolio.mallsdk.live

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.MallConstants
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.common.net.HostUtils
import com.ixvolio.mallsdk.example.replayRoom
import com.ixvolio.mallsdk.example.waitUntil
import com.ixvolio.mallsdk.live.adapter.ReplayGoodsAdapter
import com.ixvolio.mallsdk.live.adapter.ReplayRoomMsgListAdapter
import com.ixvolio.mallsdk.live.model.ChatMsg
import com.ixvolio.mallsdk.live.model.RoomInfo
import com.ixvolio.mallsdk.mall.MallActivity
import com.ixvolio.mallsdk.mall.pageGot
import com.ixvolio.mallsdk.mall.systemView
import com.ixvolio.mallsdk.mall.listener.MallShareCallback
import com.ixvolio.mallsdk.mall.listener.MallShareCallbackSingleton
import com.ixvolio.mallsdk.mall.listener.ShareCallbackListener
import com.ixvolio.mallsdk.service.ServiceFactory
import com.ixvolio.mallsdk.stubs.MallServer
import com.ixvolio.mallsdk.videoplayer.player.IjkVideoView
import com.ixvolio.mallsdk.zego.ZGManager
import com.zego.zegoliveroom.ZegoLiveRoom
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The replay, opened as a host or the live room opens it, against the servers' stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReplayActivityTest {

    /**
     * Controllers in the order they were opened; a test that destroys one itself must remove it
     * here, so it is not destroyed twice.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    /** The screens keep their bus subscribers, and the store its account, past a test unless closed here. */
    @After
    fun closeAndLogOut() {
        // Torn down newest first, the reverse of the order they were opened.
        opened.reversed().forEach { it.pause().stop().destroy() }
        ServiceFactory.accountService.updateAccountInfo(null)
    }

    private fun openReplay(roomInfo: RoomInfo?): ReplayActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // startActivity only records the intent on the host's shadow; taking it back with
        // nextStartedActivity builds the replay from exactly the intent the SDK made, extras
        // included.
        ReplayActivity.startActivity(host, roomInfo)
        val controller = Robolectric.buildActivity(ReplayActivity::class.java, shadowOf(host).nextStartedActivity)
        opened.add(controller)
        // setup runs create, start, post-create, resume and visible before the activity is
        // returned.
        return controller.setup().get()
    }

    /** Opened and playing, with the room's answers and the first barrages in. */
    private fun openPlaying(roomId: String): ReplayActivity {
        val activity = openReplay(replayRoom(roomId))
        // Two conditions, because the room name and the barrage map are filled by separate answers
        // that arrive in no fixed order.
        waitUntil {
            activity.findViewById<TextView>(R.id.room_name_tv).text.isNotEmpty() &&
                    viewModel(activity).barrageMessageMap.value != null
        }
        return activity
    }

    /**
     * Same owner and factory as the activity, so this is the screen's own ReplayViewModel and its
     * live data.
     */
    private fun viewModel(activity: ReplayActivity) =
        ViewModelProvider(activity, ViewModelProvider.NewInstanceFactory()).get(ReplayViewModel::class.java)

    /**
     * Moves the paused main-looper clock on by millis and runs every task that falls due, so
     * delays pass without sleeping.
     */
    private fun idle(millis: Long) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    private fun <T : View> view(activity: Activity, id: Int): T = activity.findViewById(id)

    /** What the stand-in holds for the room, asked as the logged-in user. */
    private fun roomOnServer(roomId: String): JsonObject {
        // getToken()!! fails outright when no token is held, so this is only called after a login.
        val body = RequestBody.create(MediaType.parse("application/json"), """{"roomId":"$roomId"}""")
        val request = Request.Builder().url(MallServer.shared().url() + "/live-api/app/live/room/v1/getRoomInfoByUser")
            .header("token", ServiceFactory.accountService.getToken()!!).post(body).build()
        OkHttpClient().newCall(request).execute().use {
            // Returns the answer's data object; use closes the response once the body is read.
            return JsonParser.parseString(it.body()!!.string()).asJsonObject["data"].asJsonObject
        }
    }

    /**
     * Each call removes and returns the newest start not read yet, so reads must follow the starts
     * they check.
     */
    private fun nextStarted(activity: Activity) = shadowOf(activity).nextStartedActivity

    @Test
    fun opensAndPlaysTheRecording() {
        // A null room info makes the activity finish during setup.
        assertTrue(openReplay(null).isFinishing)

        val activity = openPlaying("2001")
        assertFalse(activity.isFinishing)
        assertEquals(View.VISIBLE, view<View>(activity, R.id.interact_container_ly).visibility)
        assertEquals("首尔美妆回放", view<TextView>(activity, R.id.room_name_tv).text.toString())
        assertEquals("首尔 | ", view<TextView>(activity, R.id.live_site_tv).text.toString())
        val views = view<TextView>(activity, R.id.online_count_tv).text.toString()
        // The message argument puts the shown text in a failure; the part before the suffix must
        // parse as an Int and exceed 3456.
        assertTrue(views, views.endsWith("人看过") && views.removeSuffix("人看过").toInt() > 3456)
        // Duration is in milliseconds: 60000 ms is the 01:00 shown as total time.
        assertEquals(60000L, view<IjkVideoView>(activity, R.id.ijk_video_view).duration)
        assertEquals("01:00", view<TextView>(activity, R.id.replay_total_time_tv).text.toString())
        waitUntil { view<TextView>(activity, R.id.goods_sum_tv).text == "3" }
        assertEquals(View.VISIBLE, view<View>(activity, R.id.check_explain_msg_tv).visibility)
        assertEquals(View.VISIBLE, view<View>(activity, R.id.live_banner_view).visibility)
        assertEquals(2, viewModel(activity).couponList.value!!.size)
        assertEquals("s-2001-2", viewModel(activity).nextAdvanceSessionInfo.value!!.liveSessionId)
        // The entry reaches the analytics page once it has loaded.
        val page = systemView(activity)
        // Robolectric's WebView never finishes a load by itself, so onPageFinished is fired by
        // hand with the last loaded URL.
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        // The data field is a JSON string, so the quoted event name is searched for rather than
        // parsed out.
        assertTrue(pageGot(activity)["data"].asString.contains("\"eventName\":\"back_enterRoom\""))
    }

    @Test
    fun chatIsReplayedBySecond() {
        val activity = openPlaying("2001")
        val msgList = view<RecyclerView>(activity, R.id.msg_list)
        val adapter = msgList.adapter as ReplayRoomMsgListAdapter
        // Waits for the first chat fetch to reach the adapter.
        waitUntil { adapter.itemCount == 2 }
        // The cast holds only while every row is a ChatMsg.
        val lines = adapter.getMsgList().map { (it as ChatMsg).nick + ": " + it.content }
        assertEquals(listOf("Leo: 来了来了", "Yuna: 粉底是什么色号"), lines)
        // The second at 700 is past the first ten minutes: not fetched yet.
        assertFalse(viewModel(activity).barrageMessageMap.value!!.containsKey("700"))
        // Ten minutes after a fetch, the chat is fetched again.
        val fetched = viewModel(activity).barragesDividerTimeFlag
        // Setting the flag 600000 ms (ten minutes) back makes the last fetch look stale; the wait
        // passes once a new fetch writes a flag no older than the saved one.
        viewModel(activity).barragesDividerTimeFlag = fetched - 600_000
        waitUntil { viewModel(activity).barragesDividerTimeFlag >= fetched }
    }

    @Test
    fun goodsCardJumpsToItsMoment() {
        val activity = openPlaying("2001")
        // Switches the lower area from the chat to the goods cards, hiding the chat container.
        view<View>(activity, R.id.check_explain_msg_tv).performClick()
        waitUntil { view<View>(activity, R.id.goods_rv).visibility == View.VISIBLE }
        assertEquals(View.GONE, view<View>(activity, R.id.msg_list_container).visibility)
        val goodsRv = view<RecyclerView>(activity, R.id.goods_rv)
        val adapter = goodsRv.adapter as ReplayGoodsAdapter
        assertEquals(3, adapter.itemCount)

        // Waits until layout has made a holder for position 1, or the click below would have
        // nothing to click.
        waitUntil { goodsRv.findViewHolderForAdapterPosition(1) != null }
        val player = view<IjkVideoView>(activity, R.id.ijk_video_view)
        // The player must start short of the card's 20000 ms, so the later check proves a seek.
        assertTrue("${player.currentPosition}", player.currentPosition < 20000L)
        goodsRv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // 10 ms lets the posted seek and selection change run.
        idle(10)
        // At the card's moment (20 s) or, where the cards' scroll animation moved the clock on, past it.
        assertTrue("${player.currentPosition}", player.currentPosition >= 20000L)
        // Type 1 marks the selected card: only the clicked position holds it.
        assertEquals(listOf(0, 1, 0), adapter.data.map { it.type })
        // The chat from that second on is fetched again.
        waitUntil { viewModel(activity).barrageMessageMap.value!!.containsKey("21") }

        // A moment past the end goes to the end.
        waitUntil { goodsRv.findViewHolderForAdapterPosition(2) != null }
        goodsRv.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle(10)
        assertEquals(listOf(0, 0, 1), adapter.data.map { it.type })
        // The seek stops at the 60000 ms end, with up to 500 ms of slack above it.
        assertTrue("${player.currentPosition}", player.currentPosition in 60000L..60500L)
    }

    @Test
    fun goodsDetailAndHalfSizePages() {
        login()
        val activity = openPlaying("2001")
        view<View>(activity, R.id.check_explain_msg_tv).performClick()
        val goodsRv = view<RecyclerView>(activity, R.id.goods_rv)
        waitUntil { goodsRv.findViewHolderForAdapterPosition(0) != null }
        // This first click only selects card 0 and seeks; idle(100) lets that settle before the
        // second click.
        goodsRv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle(100)
        // The selected card again: its detail page.
        goodsRv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(
            "${HostUtils.H5_HOST}/#/pages/goodsDetail/GoodsDetail?goodsId=31&liveSessionId=s-2001-1",
            nextStarted(activity).getStringExtra(MallActivity.EXTRA_URL)
        )

        // "抢" on the selected card: the goods sheet, and the goods' half-size page over it.
        goodsRv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.grab_it_now_btn).performClick()
        idle(100)
        val halfSize = nextStarted(activity)
        assertEquals(LiveRoomWebActivity::class.java.name, halfSize.component!!.className)
        assertEquals(
            "${HostUtils.H5_HOST}/#/appPage/halfSizeWeb/HalfSizeWeb?goodsId=31&liveSessionId=s-2001-1&status=pro",
            halfSize.getStringExtra(LiveRoomWebActivity.EXTRA_URL)
        )
        assertEquals("2001", halfSize.getStringExtra(LiveRoomWebActivity.EXTRA_ROOM_ID))

        // The sheet lists the session's goods and coupons; its coupons open their half-size page.
        val sheet = activity.supportFragmentManager.findFragmentByTag("GoodsBottomSheetDialog")!!.requireView()
        // The sheet's list fills asynchronously; 3 is also the count its header must show.
        waitUntil { sheet.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 3 }
        assertEquals("全部商品（3）", sheet.findViewById<TextView>(R.id.goods_sum_tv).text.toString())
        waitUntil { sheet.findViewById<View>(R.id.coupons_cv).visibility == View.VISIBLE }
        sheet.findViewById<View>(R.id.coupons_cv).performClick()
        // isFollow is read from followStatus at check time, so the expected URL follows whatever
        // follow state the room has.
        assertEquals(
            "${HostUtils.H5_HOST}/#/appPage/halfSizeWeb/HalfSizeWeb?liveSessionId=s-2001-1&status=coupon" +
                    "&isFollow=${viewModel(activity).followStatus.value}&roomId=2001",
            nextStarted(activity).getStringExtra(LiveRoomWebActivity.EXTRA_URL)
        )
    }

    @Test
    fun likeFollowShareStrategyClearScreenAndAssistant() {
        // Each share the host callback receives is recorded as url|title|text.
        val shared = mutableListOf<String>()
        MallShareCallbackSingleton.register(object : MallShareCallback {
            override fun onShare(activity: FragmentActivity, url: String, imageUrl: String, title: String, text: String,
                                 callback: ShareCallbackListener?) {
                shared.add("$url|$title|$text")
            }
        })
        val activity = openPlaying("2001")
        // The strategy opens by itself for 5 s, then on a tap.
        val strategy = view<View>(activity, R.id.grass_skills_ly)
        assertEquals(View.VISIBLE, strategy.visibility)
        assertEquals("先看讲解再下单，券后更划算", view<TextView>(activity, R.id.grass_skills_tv).text.toString())
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals(View.GONE, strategy.visibility)
        view<View>(activity, R.id.grass_skills_img).performClick()
        assertEquals(View.VISIBLE, strategy.visibility)

        // Logged out, a like asks the host for its user code and logs in.
        val likeBtn = view<View>(activity, R.id.live_like_btn)
        likeBtn.performClick()
        waitUntil { MallContext.isLogin(false) }
        waitUntil { ShadowToast.getTextOfLatestToast() == "登录成功" }
        // Read from the server after login, since the request needs a token; the later counts are
        // compared against it.
        val likesBefore = roomOnServer("2001")["likeNum"].asInt
        val shown = view<TextView>(activity, R.id.live_like_num_tv)
        // The shown count rises by one per tap at once, without waiting for the server.
        val shownBefore = shown.text.toString().toInt()
        likeBtn.performClick()
        waitUntil { shown.text.toString().toInt() == shownBefore + 1 }
        likeBtn.performClick()
        waitUntil { shown.text.toString().toInt() == shownBefore + 2 }
        // Taps within 500 ms go to the server as one count.
        waitUntil { roomOnServer("2001")["likeNum"].asInt == likesBefore + 2 }

        val followBtn = view<View>(activity, R.id.follow_btn)
        assertEquals(View.VISIBLE, followBtn.visibility)
        followBtn.performClick()
        waitUntil { followBtn.visibility == View.GONE }
        // On the server, followStatus is 1 after the follow answer has come back.
        assertEquals(1, roomOnServer("2001")["followStatus"].asInt)

        view<View>(activity, R.id.live_share_btn).performClick()
        // The share link is the room share URL with the room id appended; the title is built from
        // the replay's name.
        assertEquals(listOf("${MallConstants.LIVE_ROOM_SHARE_URL}2001|我刚分享了首尔美妆回放|主播推荐超多优惠好物，快来看~"), shared)

        view<View>(activity, R.id.live_clear_on_btn).performClick()
        val clearOff = view<View>(activity, R.id.live_clear_off_btn)
        waitUntil { clearOff.visibility == View.VISIBLE }
        // Clear mode leaves the interaction layer INVISIBLE, so it keeps its space, and clear-off
        // brings it back.
        assertEquals(View.INVISIBLE, view<View>(activity, R.id.interact_container_ly).visibility)
        clearOff.performClick()
        assertEquals(View.VISIBLE, view<View>(activity, R.id.interact_container_ly).visibility)
        assertEquals(View.GONE, clearOff.visibility)

        val assistant = view<View>(activity, R.id.assistant_iv)
        assertEquals(View.VISIBLE, assistant.visibility)
        assistant.performClick()
        assertEquals(
            "${HostUtils.H5_HOST}/#/appPage/halfSizeWeb/HalfSizeWeb?status=assistant&roomId=2001",
            nextStarted(activity).getStringExtra(LiveRoomWebActivity.EXTRA_URL)
        )
    }

    @Test
    fun backToLiveWhenTheAnchorGoesLive() {
        val activity = openPlaying("2002")
        // The room is joined 2 s after the start, for its pushes.
        idle(2100)
        val backToLive = view<View>(activity, R.id.back_to_live_btn)
        fun push(status: Int) {
            // Delivers a room message as the room SDK would; only status matters here: 3 shows the
            // back-to-live button and 4 hides it.
            ZegoLiveRoom.deliverRoomMessage("2002", "100100100100", 1, """{"status":$status,"uid":0,"extend":{}}""")
            idle(10)
        }
        push(3)
        assertEquals(View.VISIBLE, backToLive.visibility)
        assertEquals("主播正在直播", view<TextView>(activity, R.id.back_to_live_tv).text.toString())
        push(4)
        assertEquals(View.GONE, backToLive.visibility)

        // Played to the end, while not live: the popup offers the mall.
        idle(30000)
        val popupText = activity.findViewById<TextView>(R.id.content_tv)
        assertEquals("商城还有更多韩国正品好物", popupText.text.toString())

        // Live again, so the button shows and can be clicked.
        push(3)
        backToLive.performClick()
        val live = nextStarted(activity)
        assertEquals(LivePlayActivity::class.java.name, live.component!!.className)
        assertEquals("2002", live.getStringExtra("roomId"))
        // Going back to live starts LivePlayActivity with the room id and finishes the replay.
        assertTrue(activity.isFinishing)
        // Gone, it leaves nothing of the room playing (setViewMode: true only for a stream that plays).
        opened.removeAt(opened.lastIndex).pause().stop().destroy()
        assertFalse(ZGManager.sharedInstance().api().setViewMode(0, "2002"))
    }

    @Test
    fun leaveWithAnAppointmentOrAtOnce() {
        // No next session: the close button leaves.
        val noNext = openPlaying("2002")
        // Room 2002 has no next session, so its nextAdvanceSessionInfo stays null.
        waitUntil { viewModel(noNext).nextAdvanceSessionInfo.value == null && !noNext.isFinishing }
        view<View>(noNext, R.id.live_close_btn).performClick()
        assertTrue(noNext.isFinishing)

        // A next session tomorrow: the appointment sheet, once a day for the room.
        val activity = openPlaying("2001")
        // Room 2001 has a next session, which turns the close button into the appointment sheet.
        waitUntil { viewModel(activity).nextAdvanceSessionInfo.value != null }
        view<View>(activity, R.id.live_close_btn).performClick()
        idle(100)
        val sheet = activity.supportFragmentManager.findFragmentByTag("AppointmentBottomSheetDialog")!!.requireView()
        assertTrue(sheet.findViewById<TextView>(R.id.next_session_time_tv).text.startsWith("下场直播 "))
        assertFalse(activity.isFinishing)
        sheet.findViewById<View>(R.id.exit_btn).performClick()
        // exit_btn on the sheet is what finishes the activity once the sheet shows.
        assertTrue(activity.isFinishing)

        // The sheet has already been shown for 2001 today, so this close leaves at once.
        val again = openPlaying("2001")
        waitUntil { viewModel(again).nextAdvanceSessionInfo.value != null }
        view<View>(again, R.id.live_close_btn).performClick()
        assertTrue(again.isFinishing)
    }
}
