package com.ixvolio.mallsdk.live

import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.account.MallGetUserCodeCallback
import com.ixvolio.mallsdk.account.MallGetUserCodeCallbackSingleton
import com.ixvolio.mallsdk.account.MallUserCodeCallback
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.common.net.HostUtils
import com.ixvolio.mallsdk.customview.ShoppingBubbleView
import com.ixvolio.mallsdk.customview.UserEnterView
import com.ixvolio.mallsdk.customview.marqueeview.MarqueeView
import com.ixvolio.mallsdk.example.ExampleHostApp
import com.ixvolio.mallsdk.example.waitUntil
import com.ixvolio.mallsdk.live.adapter.RoomMsgListAdapter
import com.ixvolio.mallsdk.live.model.KoreanTvVisitorMessage
import com.ixvolio.mallsdk.mall.MallActivity
import com.ixvolio.mallsdk.mall.openMallPage
import com.ixvolio.mallsdk.mall.pageCalls
import com.ixvolio.mallsdk.mall.listener.MallShareCallback
import com.ixvolio.mallsdk.mall.listener.MallShareCallbackSingleton
import com.ixvolio.mallsdk.mall.listener.ShareCallbackListener
import com.ixvolio.mallsdk.service.ServiceFactory
import com.ixvolio.mallsdk.stubs.MallServer
import com.ixvolio.mallsdk.zego.ZGBaseHelper
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The live room, opened as its callers open it, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class LivePlayActivityTest {

    private val server = MallServer.shared()
    /**
     * Every controller opened, destroyed newest first in closeRooms.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    /** The rooms keep their engine, bus subscribers and account past a test unless they are closed here. */
    @After
    fun closeRooms() {
        // Reversed so each room goes before the screen that launched it.
        opened.reversed().forEach { it.pause().stop().destroy() }
        ServiceFactory.accountService.updateAccountInfo(null)
    }

    /**
     * Opens the room as a host screen does (or as [start] does from [from]) and waits for [until]; by default, until
     * its stream plays.
     */
    private fun enter(roomId: String, from: Activity = Robolectric.buildActivity(Activity::class.java).setup().get(),
                      start: (Activity) -> Unit = { LivePlayActivity.startActivity(it, roomId) },
                      until: (LivePlayActivity) -> Boolean = { viewModel(it).zegoLiveState.value == ZegoLiveState.ZEGO_PLAY_SUCCESS }):
            LivePlayActivity {
        // By default LivePlayActivity.startActivity, but a mall page's bridge call can start the
        // room instead; either way the intent is read back from from's shadow.
        start(from)
        val controller = Robolectric.buildActivity(LivePlayActivity::class.java, shadowOf(from).nextStartedActivity)
        opened.add(controller)
        val activity = controller.setup().get()
        // The default condition waits for ZEGO_PLAY_SUCCESS only, not for the stream's first
        // frames.
        waitUntil { until(activity) }
        return activity
    }

    /**
     * Throws when no view has the id, so use it only for views the room always has.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** A request to the stand-in as another viewer (no token for none). */
    private fun call(path: String, body: String, token: String? = null): JsonObject {
        val request = Request.Builder().url(server.url() + path)
            .post(RequestBody.create(MediaType.parse("application/json"), body))
        // With no token the request goes out anonymous, as a tourist's would.
        token?.let { request.header("token", it) }
        OkHttpClient().newCall(request.build()).execute().use { response ->
            return JsonParser.parseString(response.body()!!.string()).asJsonObject
        }
    }

    private fun tokenOf(code: String) =
        call("/shop-api/app/user/v1/getToken", """{"code":"$code"}""")["data"].asJsonObject["token"].asString

    @Test
    fun entersAsTouristAndAsUser() {
        // Read before entering, because the count grows with every entry in every test.
        val before = server.roomState("1001")["online_count"].asInt
        val tourist = enter("1001")
        // A tourist plays under a generated id starting with 0000; after login the account's own
        // id 1001 is used.
        assertTrue(ZGBaseHelper.sharedInstance().userID.startsWith("0000"))
        assertEquals(View.GONE, tourist.findViewById<View>(R.id.progress_view).visibility)
        assertEquals(View.VISIBLE, tourist.findViewById<View>(R.id.live_top_ly).visibility)
        // A quality cycle later the stream shows frames.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(ZegoLiveState.ZEGO_PLAY_SUCCESS_REAL, viewModel(tourist).zegoLiveState.value)
        // Removed from opened so closeRooms won't destroy it a second time.
        opened.removeAt(0).pause().stop().destroy()

        login()
        enter("1001")
        assertEquals("1001", ZGBaseHelper.sharedInstance().userID)
        // Both entries count, the tourist's and the user's, so the count is two above before.
        assertEquals(before + 2, server.roomState("1001")["online_count"].asInt)
    }

    @Test
    fun roomThatIsNotLiveEndsInTheFinishState() {
        // Room 1002 is not live, so the wait is for ZEGO_PLAY_FINISH instead of the stream
        // playing.
        val activity = enter("1002", until = { viewModel(it).zegoLiveState.value == ZegoLiveState.ZEGO_PLAY_FINISH })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.appbar_ly).visibility)
        assertEquals("周末特卖", text(activity, R.id.room_name_tv))

        // So does a room whose anchor ends the live while it plays.
        val closing = enter("1004")
        server.anchorPush("1004", 4, null)
        waitUntil { viewModel(closing).zegoLiveState.value == ZegoLiveState.ZEGO_PLAY_FINISH }
        waitUntil { closing.findViewById<View>(R.id.appbar_ly)?.visibility == View.VISIBLE }
        // isShown is false when the view or any ancestor is hidden, so this holds however the
        // finish state hides the top bar.
        assertFalse(closing.findViewById<View>(R.id.live_top_ly).isShown)
    }

    @Test
    fun headerAndEntryLines() {
        login()
        val activity = enter("1001", until = { it.findViewById<TextView>(R.id.room_name_tv)?.text?.isNotEmpty() == true })
        assertEquals("韩品好物直播间", text(activity, R.id.room_name_tv))
        assertEquals("首尔 | ", text(activity, R.id.live_site_tv))
        // Read after entering, so it already includes this viewer.
        val count = server.roomState("1001")["online_count"].asInt
        assertEquals("${count}人看过", text(activity, R.id.online_count_tv))
        waitUntil { chat(activity) == listOf("Mia 来了") }

        // Another viewer enters and the count grows; the anchor's push names who got hooked.
        call("/live-api/live/room/v2/room/entering", """{"roomId":"1001","anonymousUid":"000054321","anonymousName":"游客54321"}""")
        waitUntil { text(activity, R.id.online_count_tv) == "${count + 1}人看过" }
        // The payload is a JSON string, hence the inner quotes.
        server.anchorPush("1001", 11, "\"安娜\"")
        waitUntil { chat(activity) == listOf("Mia 来了", "安娜 被种草了") }

        // A visitor's line shows its text as well.
        val list = activity.findViewById<RecyclerView>(R.id.msg_list)
        // A fresh adapter over the same view model binds a KoreanTvVisitorMessage off-screen; its
        // item view is the TextView itself.
        val visitors = RoomMsgListAdapter(activity, viewModel(activity))
        visitors.setMsgList(listOf(KoreanTvVisitorMessage().apply { content = "Kim 来了" }))
        val holder = visitors.createViewHolder(list, visitors.getItemViewType(0))
        visitors.bindViewHolder(holder, 0)
        assertEquals("Kim 来了", (holder.itemView as TextView).text.toString())
    }

    @Test
    fun entriesAndBubblesArrivingTogetherPlayInTurn() {
        // These lines run only while their window is shown; Robolectric marks windows shown only when asked to.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true")
        // With animations off (see likesAddUpAndTheComboIsSentOnce) the clock moves only where the test moves it.
        ValueAnimator.setDurationScale(0f)
        try {
            login()
            val room = enter("1001", until = { chat(it) == listOf("Mia 来了") })
            // The column two levels above msg_list holds the shopping bubble as child 0 and the
            // entry line as child 1.
            val column = room.findViewById<View>(R.id.msg_list).parent.parent as ViewGroup
            val bubble = column.getChildAt(0).findViewById<TextView>(R.id.content_tv)
            val entry = column.getChildAt(1).findViewById<TextView>(R.id.content)
            fun shown() = entry.text.toString() to bubble.text.toString()
            // Both names are posted back to back, so Bob's entry and bubble arrive while Ann's are
            // still showing and must queue.
            listOf("Ann", "Bob").forEach {
                EventBus.getDefault().post(UserEnterView.UserEnterViewEvent(it))
                EventBus.getDefault().post(ShoppingBubbleView.ShoppingBubbleEvent(it))
            }
            Thread.sleep(300) // both reach the views' threads before the first line starts
            ShadowLooper.idleMainLooper()
            // The bubble masks the name to its first and last letters with ** between: Ann becomes
            // A**n.
            assertEquals("Ann 来了" to "A**n正在买买买", shown())
            waitUntil { shown() == "Bob 来了" to "B**b正在买买买" }
        } finally {
            ValueAnimator.setDurationScale(1f)
            System.clearProperty("robolectric.areWindowsMarkedVisible")
        }
    }

    @Test
    fun chatReadsAndSends() {
        login()
        val activity = enter("1001")
        // Leo's barrage, sent with the token for host-code-1002, reaches this room's chat.
        call("/live-api/app/live/room/v1/sendBarrage", """{"roomId":"1001","msg":"面霜好用吗"}""", tokenOf("host-code-1002"))
        waitUntil { chat(activity).contains("Leo: 面霜好用吗") }

        // Tapping the marquee's first line opens the input.
        activity.findViewById<MarqueeView>(R.id.live_chat_mv).getChildAt(0).performClick()
        val send = activity.findViewById<View>(R.id.send_button)
        // With the input empty, Send is disabled and a click sends nothing, which the single Mia
        // line counted below confirms.
        assertFalse(send.isEnabled)
        send.performClick()
        activity.findViewById<TextView>(R.id.editInput).text = "我要面霜"
        assertTrue(send.isEnabled)
        send.performClick()
        waitUntil { chat(activity).last() == "Mia: 我要面霜" }
        assertEquals(1, chat(activity).count { it.startsWith("Mia: ") })
    }

    @Test
    fun likesAddUpAndTheComboIsSentOnce() {
        login()
        val activity = enter("1001")
        waitUntil { viewModel(activity).likeNum.value != null }
        val likes = server.roomState("1001")["likeNum"].asInt
        // Robolectric runs a started animation to its end at once, moving the clock with it: the hearts' float would
        // take the taps' 500 ms. With animations off (as the developer setting does) the clock moves only here.
        ValueAnimator.setDurationScale(0f)
        try {
            repeat(3) {
                activity.findViewById<View>(R.id.live_like_btn).performClick()
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            }
            assertEquals("${likes + 3}", text(activity, R.id.live_like_num_tv))
            assertEquals(likes, server.roomState("1001")["likeNum"].asInt)
            // Half a second without a tap sends the combo as one request adding all three.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            waitUntil { server.roomState("1001")["likeNum"].asInt == likes + 3 }
        } finally {
            ValueAnimator.setDurationScale(1f)
        }
    }

    @Test
    fun followsFromTheHeaderAndFromAChatLine() {
        login()
        val room = enter("1001")
        room.findViewById<View>(R.id.follow_btn).performClick()
        waitUntil { room.findViewById<View>(R.id.follow_btn).visibility == View.GONE }
        assertTrue(server.roomState("1001")["followers"].asJsonArray.contains(JsonParser.parseString("1001")))
        waitUntil { chat(room).contains("Mia 关注了主播") }
        // The first room is closed before the second opens.
        opened.removeAt(0).pause().stop().destroy()

        // Someone else's follow line carries a follow button for those who don't follow yet.
        val other = enter("1003")
        // Leo follows room 1003 with status 1 using his own token, so the line names him.
        call("/live-api/app/live/room/v1/follow", """{"roomId":"1003","status":1}""", tokenOf("host-code-1002"))
        waitUntil { chat(other).contains("Leo 关注了主播") }
        val list = other.findViewById<RecyclerView>(R.id.msg_list)
        // The line is bound off-screen through the list's own adapter at its position in the chat,
        // then its follow button is clicked.
        val position = chat(other).indexOf("Leo 关注了主播")
        val holder = list.adapter!!.createViewHolder(list, list.adapter!!.getItemViewType(position))
        list.adapter!!.bindViewHolder(holder, position)
        holder.itemView.findViewById<View>(R.id.follow_btn).performClick()
        // Following from the line sets the room's followStatus to 1 and hides the header's follow
        // button too.
        waitUntil { viewModel(other).followStatus.value == 1 }
        assertEquals(View.GONE, other.findViewById<View>(R.id.follow_btn).visibility)
        assertTrue(server.roomState("1003")["followers"].asJsonArray.contains(JsonParser.parseString("1001")))
    }

    @Test
    fun sharesThroughTheHost() {
        val shared = mutableListOf<String>()
        MallShareCallbackSingleton.register(object : MallShareCallback {
            override fun onShare(activity: FragmentActivity, url: String, imageUrl: String, title: String, text: String,
                                 callback: ShareCallbackListener?) {
                // Records the four share arguments joined by |, and never answers the callback.
                shared.add("$url|$imageUrl|$title|$text")
            }
        })
        login()
        val activity = enter("1001")
        activity.findViewById<View>(R.id.live_share_btn).performClick()
        // The url is built from H5_HOST and the room id, the title from the room's name.
        assertEquals(listOf("${HostUtils.H5_HOST}/#/pages/liveBroadCastRoom/LiveBroadCastRoom?roomId=1001|" +
                "https://img.mall-cdn.example/live/room-1001.png|我刚分享了韩品好物直播间|主播推荐超多优惠好物，快来看~"), shared)
    }

    @Test
    fun logsInFromTheRoom() {
        var asked = 0
        MallGetUserCodeCallbackSingleton.register(object : MallGetUserCodeCallback {
            override fun onGetUserCode(activity: FragmentActivity, callback: MallUserCodeCallback) {
                // Answers at once with the example host's code, so logging in finishes behind a
                // single follow tap.
                asked++
                callback.onUserCode(ExampleHostApp.USER_CODE)
            }
        })
        val activity = enter("1001")
        // A tourist has no follow status until logged in.
        assertEquals(null, viewModel(activity).followStatus.value)
        activity.findViewById<View>(R.id.follow_btn).performClick()
        // A follow tap as a tourist asks the host for a code exactly once.
        assertEquals(1, asked)
        waitUntil { viewModel(activity).followStatus.value != null }
        assertTrue(MallContext.isLogin(false))
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        val follows = server.roomState("1001")["followers"].asJsonArray.contains(JsonParser.parseString("1001"))
        assertEquals(if (follows) 1 else 0, viewModel(activity).followStatus.value)
    }

    /**
     * Pages are added to opened, so closeRooms destroys them with the rooms.
     */
    private fun openPage(): MallActivity = openMallPage().also { opened.add(it) }.get()

    @Test
    fun mallPageEntersTheRoom() {
        val page = openPage()
        // The bridge's roomid arrives as the started intent's roomId extra.
        pageCalls(page, "enterLiveRoomByRoomId", """{"roomid":"1003","liveUserId":0}""")
        assertEquals("1003", shadowOf(page).nextStartedActivity.getStringExtra("roomId"))
        // The page is the launching screen and its enterLiveRoom call is the starter.
        val activity = enter("1001", page, { pageCalls(it, "enterLiveRoom", """{"roomid":"1001","liveUserId":0}""") })
        assertEquals("韩品好物直播间", viewModel(activity).mRoomName)
    }

    @Test
    fun pageOverTheRoomSendsText() {
        login()
        val room = enter("1001")
        val page = openPage()
        // A page opened over the room sends chat in the viewer's name, and the room shows it.
        pageCalls(page, "roomSendText", """{"text":"请讲解1号宝贝"}""")
        waitUntil { chat(room).contains("Mia: 请讲解1号宝贝") }
        assertEquals("主播已收到请求，稍后为你讲解", ShadowToast.getTextOfLatestToast())
    }
}
