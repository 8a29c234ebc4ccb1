/*
 * Drives leaving LivePlayActivity under Robolectric. It covers the lottery and next-session sheets
 * shown on close, the ended screen of a room that is closed or stopped, the anchor's black list,
 * the floating mini player over mall pages, and the event that opens a room from a replay. Rooms
 * open through enter, which records their controllers in opened. close and end take a controller
 * down from whatever lifecycle state it is in, so a test can finish a room early without
 * closeRooms ending it again. Because the mini player is one for the process, it is removed before
 * and after each test. Some helpers read state directly: rows binds list rows through the adapter,
 * calendarTitles queries the calendar provider, and post and barrage call the server over OkHttp
 * as another user would.
 */
package com.ixvolio.mallsdk.live

import android.Manifest
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import android.provider.CalendarContract
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.MallConstants
import com.ixvolio.mallsdk.common.event.ReplayBackToLiveEvent
import com.ixvolio.mallsdk.common.utils.DateUtils
import com.ixvolio.mallsdk.example.CalendarProvider
import com.ixvolio.mallsdk.example.waitUntil
import com.ixvolio.mallsdk.live.dialog.AppointmentBottomSheetDialog
import com.ixvolio.mallsdk.live.dialog.LotteryRemindBottomSheetDialog
import com.ixvolio.mallsdk.live.floating.FloatingLiveRoomView
import com.ixvolio.mallsdk.live.model.LotteryInfo
import com.ixvolio.mallsdk.mall.MallActivity
import com.ixvolio.mallsdk.mall.openMallPage
import com.ixvolio.mallsdk.service.ServiceFactory
import com.ixvolio.mallsdk.stubs.MallServer
import com.ixvolio.mallsdk.zego.ZGManager
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * Leaving the live room, the ended screen, the anchor's black list, the floating mini player and the common module's
 * way back from a replay, against the stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class LiveLeaveTest {

    private val server = MallServer.shared()
    /**
     * Holds every screen a test opens, including mall pages, so closeRooms ends them newest first.
     */
    private val opened = mutableListOf<ActivityController<out FragmentActivity>>()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The write and read calendar permissions are always granted or denied together, and delivered
     * together in the permission results.
     */
    private val calendar = arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)

    /** The mini player is one for the process: none is left from before. */
    @Before
    fun noMiniPlayer() {
        FloatingLiveRoomView.get().remove()
        // Runs any work the removal posted, so it has finished before the test body starts.
        ShadowLooper.idleMainLooper()
    }

    @After
    fun closeRooms() {
        // end copes with screens that have already finished or been taken down partway, so it is
        // safe here after any test.
        opened.reversed().forEach { end(it) }
        noMiniPlayer()
        ServiceFactory.accountService.updateAccountInfo(null)
    }

    /** Opens the room from a host screen and waits for [until]; by default, until its stream plays. */
    private fun enter(roomId: String, until: (LivePlayActivity) -> Boolean = {
        viewModel(it).zegoLiveState.value in listOf(ZegoLiveState.ZEGO_PLAY_SUCCESS, ZegoLiveState.ZEGO_PLAY_SUCCESS_REAL)
    }): ActivityController<LivePlayActivity> {
        // A throwaway host launches the room through LivePlayActivity.startActivity, so the room
        // is built from the intent the SDK produces.
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        LivePlayActivity.startActivity(host, roomId)
        val controller = Robolectric.buildActivity(LivePlayActivity::class.java, shadowOf(host).nextStartedActivity)
        // The controller is added before setup, so closeRooms still ends it if setup or the wait
        // throws.
        opened.add(controller)
        val activity = controller.setup().get()
        // until receives the activity, so callers can wait for something other than playback, such
        // as the goods of a closed room.
        waitUntil { until(activity) }
        return controller
    }

    /** Takes a screen down from whatever state it is in. */
    private fun end(controller: ActivityController<out FragmentActivity>) {
        // Each step runs only if the saved state has reached it. A RESUMED screen is paused,
        // stopped and destroyed; a CREATED one is only destroyed; a DESTROYED one is left alone.
        val state = controller.get().lifecycle.currentState
        if (state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause()
        if (state.isAtLeast(Lifecycle.State.STARTED)) controller.stop()
        if (state != Lifecycle.State.DESTROYED) controller.destroy()
    }

    /** Done with a room: it is destroyed, so the finish events of the next don't reach it. */
    private fun close(controller: ActivityController<out FragmentActivity>) {
        // Removed first, so closeRooms won't try to end it again.
        opened.remove(controller)
        end(controller)
    }

    private fun click(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        // Runs the work the click posted, such as a dialog commit or a screen launch, before the
        // test reads the result.
        ShadowLooper.idleMainLooper()
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** The bottom sheet with this tag, if shown. */
    private fun sheet(activity: FragmentActivity, tag: String) =
        activity.supportFragmentManager.findFragmentByTag(tag)?.view

    /** The ended screen, once shown. */
    private fun ended(activity: LivePlayActivity): View {
        // Waits for appbar_ly to be shown as part of the ended layout; that layout's root is the
        // bar's parent.
        waitUntil { activity.findViewById<View>(R.id.appbar_ly)?.isShown == true }
        return activity.findViewById<View>(R.id.appbar_ly).parent as View
    }

    /** The rows of a list as its adapter binds them. */
    private fun rows(list: RecyclerView): List<View> {
        val adapter = list.adapter!!
        // Creates and binds a holder for every position instead of reading laid-out children. This
        // includes rows outside the visible area and needs no layout pass.
        return (0 until adapter.itemCount).map { position ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            holder.itemView
        }
    }

    /** A chat row's line. */
    private fun line(row: View) = (row as? TextView ?: row.findViewById(R.id.content))?.text.toString()

    /** Taps the room's close button: the one shown (the loading layer, hidden, has one too). */
    private fun leave(activity: LivePlayActivity) {
        fun shown(view: View): View? = when {
            // isShown is true only if the view and all its ancestors are visible, which skips the
            // close button inside the hidden loading layer.
            view.id == R.id.live_close_btn && view.isShown -> view
            // The search goes depth first and returns the first shown close button; if none is
            // found, the !! below throws.
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { shown(view.getChildAt(it)) }
            else -> null
        }
        shown(activity.window.decorView)!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The url of the page the screen opened last. */
    private fun url(activity: FragmentActivity) = shadowOf(activity).nextStartedActivity.let {
        // MallActivity's extra is checked first, and LiveRoomWebActivity's extra is then required
        // to be present.
        it.getStringExtra(MallActivity.EXTRA_URL) ?: it.getStringExtra(LiveRoomWebActivity.EXTRA_URL)!!
    }

    /** Another day for the room's reminders: today's flag goes. */
    private fun forgetToday(roomId: String) {
        // The key is the room id, an underscore and the day that DateUtils.formatDate makes from
        // the current seconds since the epoch. commit writes synchronously, so the room entered
        // next already sees the flag gone.
        app.getSharedPreferences(MallConstants.PREFERENCE_IDOLYC, Context.MODE_PRIVATE).edit()
            .remove("${roomId}_${DateUtils.formatDate((System.currentTimeMillis() / 1000).toString())}").commit()
    }

    /**
     * Returns the titles of all events in the calendar provider in cursor order; use closes the
     * cursor afterwards.
     */
    private fun calendarTitles(): List<String> =
        app.contentResolver.query(CalendarContract.Events.CONTENT_URI, arrayOf(CalendarContract.Events.TITLE),
            null, null, null)!!.use { cursor -> generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList() }

    /** A request to the stand-in (with a token for a user); the answer. */
    private fun post(path: String, body: String, token: String? = null): JsonObject {
        // The JSON body is sent through OkHttp 3's RequestBody.create(MediaType, String).
        val request = Request.Builder().url(server.url() + path)
            .post(RequestBody.create(MediaType.parse("application/json"), body))
        // The token header is added only when a token is given; the token request itself goes
        // without one.
        token?.let { request.header("token", it) }
        // The call runs synchronously on the test thread, and use closes the response after its
        // body is read.
        OkHttpClient().newCall(request.build()).execute().use {
            return JsonParser.parseString(it.body()!!.string()).asJsonObject
        }
    }

    /** A barrage from the user of this code, as their own app sends it; the answer's code. */
    private fun barrage(roomId: String, msg: String, code: String): Int {
        // Exchanges a login code for a token, then sends the barrage as that user. The answer's
        // code is returned, for example 200 while the user may post and 403 once they are on the
        // black list.
        val token = post("/shop-api/app/user/v1/getToken", """{"code":"$code"}""")["data"].asJsonObject["token"].asString
        return post("/live-api/app/live/room/v1/sendBarrage", """{"roomId":"$roomId","msg":"$msg"}""", token)["code"].asInt
    }

    @Test
    fun leavingRemindsOfTheJoinedLotteryOnceADay() {
        login()
        // Nothing to remind of: the room closes.
        val plain = enter("1003")
        // With no lottery to remind of, leaving finishes the room straight away.
        leave(plain.get())
        assertTrue(plain.get().isFinishing)
        close(plain)

        // A lottery the user joined (joining is the lottery box's): its sheet copies the account's name and opens WeChat.
        val joined = LotteryInfo("r-1", "面霜抽奖", 1, System.currentTimeMillis(), 1, 0, 0, null, null, "1", 0, true)
        val room = enter("1003")
        // The lottery is set directly on the view model, so the server needn't run one.
        viewModel(room.get()).lotteryInfo.value = joined
        leave(room.get())
        val lottery = sheet(room.get(), "LotteryRemindBottomSheetDialog")!!
        assertFalse(room.get().isFinishing)
        // checkActivities makes startActivity fail for intents that no activity resolves. So the
        // first copy finds no messaging app and shows a toast instead.
        shadowOf(app).checkActivities(true)
        click(lottery, R.id.copy_btn)
        assertEquals("检查到您手机没有安装微信", ShadowToast.getTextOfLatestToast())
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The account's name is on the clipboard even though the app couldn't be opened.
        assertEquals("示例商城", clipboard.primaryClip!!.getItemAt(0).text.toString())
        val weChat = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        // Registering the launcher activity with a MAIN/LAUNCHER filter lets the second copy
        // resolve and start it.
        shadowOf(app.packageManager).addActivityIfNotPresent(weChat)
        shadowOf(app.packageManager).addIntentFilterForActivity(weChat,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        click(lottery, R.id.copy_btn)
        assertEquals(weChat, shadowOf(room.get()).nextStartedActivity.component)
        click(lottery, R.id.exit_btn)
        assertTrue(room.get().isFinishing)
        close(room)
        assertNull(LotteryRemindBottomSheetDialog.bottomSheetDialog) // the closed room's sheet is not kept

        // Reminded today: the next close just leaves.
        val again = enter("1003")
        // forgetToday isn't called before this room, so the flag written when the first reminder
        // showed keeps the sheet from appearing.
        viewModel(again.get()).lotteryInfo.value = joined
        leave(again.get())
        assertNull(sheet(again.get(), "LotteryRemindBottomSheetDialog"))
        assertTrue(again.get().isFinishing)
    }

    @Test
    fun leavingOffersTheNextSessionsReminder() {
        // Registers CalendarProvider under the com.android.calendar authority, so the room's
        // calendar reads and writes reach it.
        Robolectric.setupContentProvider(CalendarProvider::class.java, "com.android.calendar")
        login()
        // The next session is ahead: its sheet; leaving without the reminder.
        val first = enter("1001")
        // The next session loads separately from playback, hence this extra wait before leaving.
        waitUntil { viewModel(first.get()).nextAdvanceSessionInfo.value != null }
        val start = viewModel(first.get()).nextAdvanceSessionInfo.value!!.startTimeStamp
        leave(first.get())
        val offer = sheet(first.get(), "AppointmentBottomSheetDialog")!!
        // startTimeStamp is in milliseconds; dividing by 1000 gives the seconds string that
        // DateUtils.formatDateTime takes.
        assertEquals("下场直播  ${DateUtils.formatDateTime((start / 1000).toString())}", text(offer, R.id.next_session_time_tv))
        click(offer, R.id.exit_btn)
        assertTrue(first.get().isFinishing)
        // Leaving through exit_btn writes nothing to the calendar.
        assertEquals(emptyList<String>(), calendarTitles())
        close(first)
        assertNull(AppointmentBottomSheetDialog.bottomSheetDialog)

        // Another day: the reminder is added (once the calendar may be used) and the room left.
        forgetToday("1001")
        // forgetToday was called just before, so this room shows the sheet again on the same day.
        val second = enter("1001")
        waitUntil { viewModel(second.get()).nextAdvanceSessionInfo.value != null }
        leave(second.get())
        click(sheet(second.get(), "AppointmentBottomSheetDialog")!!, R.id.appointment_and_exit_btn)
        shadowOf(app).grantPermissions(*calendar)
        // The permission result is delivered by hand with request code 100. Both grant results are
        // 0, the value of PackageManager.PERMISSION_GRANTED.
        second.get().onRequestPermissionsResult(100, calendar, intArrayOf(0, 0))
        ShadowLooper.idleMainLooper()
        assertEquals("加入日历提醒成功", ShadowToast.getTextOfLatestToast())
        assertTrue(second.get().isFinishing)
        // Exactly one event, with the session's title, is now in the calendar.
        assertEquals(listOf("看韩品好物直播间"), calendarTitles())
        close(second)

        // Already in the calendar: the room closes without asking.
        forgetToday("1001")
        val third = enter("1001")
        waitUntil { viewModel(third.get()).nextAdvanceSessionInfo.value != null }
        leave(third.get())
        // The event added above is found in the calendar, so no sheet is shown and the room just
        // finishes.
        assertNull(sheet(third.get(), "AppointmentBottomSheetDialog"))
        assertTrue(third.get().isFinishing)
        close(third)

        // Where the calendar can't be read the sheet asks; the reminder is found there already and the room left.
        forgetToday("1001")
        // With the permissions denied, the room can't look in the calendar, so it shows the sheet
        // again.
        shadowOf(app).denyPermissions(*calendar)
        val fourth = enter("1001")
        waitUntil { viewModel(fourth.get()).nextAdvanceSessionInfo.value != null }
        leave(fourth.get())
        click(sheet(fourth.get(), "AppointmentBottomSheetDialog")!!, R.id.appointment_and_exit_btn)
        shadowOf(app).grantPermissions(*calendar)
        fourth.get().onRequestPermissionsResult(100, calendar, intArrayOf(0, 0))
        ShadowLooper.idleMainLooper()
        assertTrue(fourth.get().isFinishing)
        // After the grant, the room finds the event it added before and doesn't add a second one,
        // so there is still one title.
        assertEquals(listOf("看韩品好物直播间"), calendarTitles())
    }

    @Test
    fun endedScreen() {
        // The permissions are granted from the start, so the appointment button below writes the
        // event without asking.
        Robolectric.setupContentProvider(CalendarProvider::class.java, "com.android.calendar")
        shadowOf(app).grantPermissions(*calendar)
        login()
        // A room that isn't live: its details, its closed session's goods, follow; no next session.
        val closed = enter("1002") { viewModel(it).closedRoomGoodsList.value != null }
        // Room 1002 isn't live, so playback never succeeds; enter waits for the closed session's
        // goods instead.
        val screen = ended(closed.get())
        assertEquals("周末特卖", text(screen, R.id.room_name_tv))
        assertEquals("釜山 | ", text(screen, R.id.live_site_tv))
        assertEquals("2048人看过", text(screen, R.id.online_count_tv))
        ShadowLooper.idleMainLooper()
        // Only the closed session's goods are listed, read through rows so no layout is needed.
        assertEquals(listOf("海苔礼盒"), rows(screen.findViewById(R.id.recyclerView)).map { text(it, R.id.goods_name_tv) })
        // No goods fix the header; goods again let it collapse.
        val appBar = screen.findViewById<AppBarLayout>(R.id.appbar_ly)
        val goods = viewModel(closed.get()).closedRoomGoodsList
        val some = goods.value
        // The LiveData is set by hand. With an empty list, the app bar's scroll range is 0 and the
        // header stays fixed.
        goods.value = emptyList()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertEquals(0, appBar.totalScrollRange)
        goods.value = some
        // Restoring the list gives the bar a positive scroll range again; each 100 ms idle lets
        // the layout settle first.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertTrue(appBar.totalScrollRange > 0)
        // A row's picture opens the goods' page, its button the half-size page, in the room's closed session.
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Here a laid-out holder is needed, because the click is on the real row's picture and
        // button.
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        click(list.findViewHolderForAdapterPosition(0)!!.itemView, R.id.goods_img)
        // Goods 401 opens in session 5002, the room's closed session.
        assertTrue(url(closed.get()).endsWith("GoodsDetail?goodsId=401&liveSessionId=5002"))
        click(list.findViewHolderForAdapterPosition(0)!!.itemView, R.id.grab_it_now_btn)
        assertTrue(url(closed.get()).endsWith("HalfSizeWeb?goodsId=401&liveSessionId=5002&status=pro"))
        // No next session is shown for this room.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.next_live_notice_ly).visibility)
        click(screen, R.id.follow_btn)
        // The follow button hides once the follow succeeds, and the server then lists the
        // logged-in user among room 1002's followers.
        waitUntil { screen.findViewById<View>(R.id.follow_btn).visibility == View.GONE }
        assertTrue(server.roomState("1002")["followers"].asJsonArray.contains(JsonParser.parseString("1001")))
        // The official account: its name copied for WeChat, which isn't here.
        shadowOf(app).checkActivities(true)
        click(screen, R.id.follow_official_account_btn)
        // go_btn is looked up from the activity rather than from the ended screen, because it
        // belongs to what follow_official_account_btn opened. With checkActivities on, launching
        // the app fails and shows a toast.
        closed.get().findViewById<View>(R.id.go_btn).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("检查到您手机没有安装微信", ShadowToast.getTextOfLatestToast())
        click(screen, R.id.live_close_btn)
        assertTrue(closed.get().isFinishing)
        close(closed)

        // The stream stops: the live session's goods and the next session, with its reminder.
        val stopped = enter("1001")
        waitUntil { viewModel(stopped.get()).nextAdvanceSessionInfo.value != null }
        // The stream stops after the next session has loaded, so the ended screen shows the live
        // session's three goods and the next session's date.
        server.anchorStopsStream("1001")
        val live = ended(stopped.get())
        waitUntil { rows(live.findViewById(R.id.recyclerView)).size == 3 }
        val start = viewModel(stopped.get()).nextAdvanceSessionInfo.value!!.startTimeStamp
        assertEquals("${DateUtils.formatDateTime((start / 1000).toString())} 开播", text(live, R.id.next_session_date_tv))
        // The calendar permissions were granted above, so the event is written at once. The button
        // then shows its booked text and is disabled, so the event can't be added twice.
        click(live, R.id.appointment_btn)
        assertEquals("加入日历提醒成功", ShadowToast.getTextOfLatestToast())
        assertEquals("已预约", text(live, R.id.appointment_btn))
        assertFalse(live.findViewById<View>(R.id.appointment_btn).isEnabled)
        close(stopped)

        // The anchor closes the live (and opens it again for others afterwards).
        server.anchorPush("1004", 3, null)
        // Push type 3 was sent before entering, so room 1004 is open whatever an earlier test
        // left.
        val closing = enter("1004")
        try {
            // The closing push turns the open room into the ended screen, which shows the room's
            // name.
            server.anchorPush("1004", 4, null)
            assertEquals("深夜面膜场", text(ended(closing.get()), R.id.room_name_tv))
        } finally {
            server.anchorPush("1004", 3, null)
        }
    }

    @Test
    fun anchorBlackListsAChatter() {
        // Logs in with the anchor's code. isAnchor is awaited below because the room knows the
        // role only after its data loads.
        login("host-code-9001")
        val room = enter("1001").get()
        waitUntil { viewModel(room).isAnchor }
        // Another user's barrage goes through the server, and the code 200 shows it was accepted.
        assertEquals(200, barrage("1001", "有赠品吗", "host-code-1002"))
        val list = room.findViewById<RecyclerView>(R.id.msg_list)
        waitUntil { rows(list).any { line(it) == "Leo: 有赠品吗" } }

        /** Long-presses Leo's line and waits for the sheet to know Leo's state. */
        fun blackSheet(): View {
            // The long press lands on a freshly bound row, which carries the same listener as one
            // that is laid out.
            rows(list).first { line(it) == "Leo: 有赠品吗" }.performLongClick()
            ShadowLooper.idleMainLooper()
            val sheet = sheet(room, "BlackBottomSheetDialog")!!
            // The sheet first learns whether the user is blacked; one of the two buttons shows
            // once that state is known.
            waitUntil {
                listOf(R.id.add_black_1_hour_btn, R.id.remove_black_btn).any { sheet.findViewById<View>(it).visibility == View.VISIBLE }
            }
            assertEquals("对 Leo", text(sheet, R.id.title_tv))
            return sheet
        }
        // Reads the blackType values from the server's list: 2 after the one-hour add, 1 after the
        // forever add, and empty once removed.
        fun blackType() = server.roomState("1001")["blacklist"].asJsonArray.map { it.asJsonObject["blackType"].asInt }

        try {
            click(blackSheet(), R.id.add_black_1_hour_btn)
            waitUntil { blackType() == listOf(2) }
            waitUntil { ShadowToast.getTextOfLatestToast() == "加入黑名单成功" }
            // The blacked user's next barrage is refused with 403.
            assertEquals(403, barrage("1001", "还在吗", "host-code-1002"))

            val blacked = blackSheet()
            // While the user is blacked, the sheet hides the forever button and offers removal.
            assertEquals(View.GONE, blacked.findViewById<View>(R.id.add_black_forever_btn).visibility)
            click(blacked, R.id.remove_black_btn)
            waitUntil { blackType().isEmpty() }
            waitUntil { ShadowToast.getTextOfLatestToast() == "移出黑名单成功" }

            click(blackSheet(), R.id.add_black_forever_btn)
            waitUntil { blackType() == listOf(1) }
        } finally {
            // Removal runs even when an assertion fails, so the shared room's black list is empty
            // for later tests.
            click(blackSheet(), R.id.remove_black_btn)
            waitUntil { sheet(room, "BlackBottomSheetDialog") == null }
            assertTrue(blackType().isEmpty())
        }
    }

    @Test
    fun miniPlayerFollowsOntoMallPages() {
        val controller = enter("1001")
        val room = controller.get()
        // Two seconds of looper time bring playback to ZEGO_PLAY_SUCCESS_REAL and create the
        // floating view.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(ZegoLiveState.ZEGO_PLAY_SUCCESS_REAL, viewModel(room).zegoLiveState.value)
        val mini = FloatingLiveRoomView.get().view!!
        // engine.playView(roomId) gives the view that the room's stream currently renders into,
        // which the assertions compare.
        val engine = ZGManager.sharedInstance().api()

        // On to a mall page: the mini player and the stream go with the user.
        controller.pause().stop()
        // With the room stopped, the mall page takes the mini view into its content frame and the
        // stream into the mini view's preview.
        val page = openMallPage().also { opened.add(it) }
        assertSame(page.get().findViewById<ViewGroup>(android.R.id.content), mini.parent)
        assertSame(mini.findViewById<View>(R.id.preview), engine.playView("1001"))

        // A tap goes back to the room, which takes the stream back.
        val now = SystemClock.uptimeMillis()
        // A down and an up at the same point and time count as a tap.
        mini.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        mini.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10f, 10f, 0))
        val back = shadowOf(page.get()).nextStartedActivity
        assertEquals(LivePlayActivity::class.java.name, back.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TOP brings back the room already in the stack rather than stacking a
        // new one.
        assertTrue(back.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        page.pause().stop()
        // Stopping the page detaches the mini view. Restarting the room then moves the stream back
        // to its live_play_view.
        assertNull(mini.parent)
        controller.restart().resume()
        assertSame(room.findViewById<View>(R.id.live_play_view), engine.playView("1001"))

        // Its close removes it.
        controller.pause().stop()
        page.restart().resume()
        // The mall page is resumed again, so the close button is tapped on the mini view while it
        // is attached.
        click(mini, R.id.floating_close_iv)
        assertNull(mini.parent)
        assertNull(FloatingLiveRoomView.get().view)
        close(controller)

        // So does leaving a room.
        val other = enter("1003")
        // The floating view exists only after playback has run for two seconds, so leaving is
        // checked with one present.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue(FloatingLiveRoomView.get().view != null)
        leave(other.get())
        assertNull(FloatingLiveRoomView.get().view)
        // And the Back key.
        val third = enter("1003")
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue(FloatingLiveRoomView.get().view != null)
        // Back finishes the room and removes the mini player, the same as the close button.
        third.get().onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(third.get().isFinishing)
        assertNull(FloatingLiveRoomView.get().view)
        // A mall page open before the stream shows: the mini player comes onto it, playing and tappable.
        enter("1003").pause().stop()
        // The room was stopped before its two seconds passed. The mini player appears only once
        // playback reaches the real state, on the mall page that is already open.
        val early = openMallPage().also { opened.add(it) }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val late = FloatingLiveRoomView.get().view!!
        assertSame(early.get().findViewById<ViewGroup>(android.R.id.content), late.parent)
        assertSame(late.findViewById<View>(R.id.preview), engine.playView("1003"))
        // now is reused for the event times, which is enough for a tap here.
        late.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        late.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertEquals(LivePlayActivity::class.java.name, shadowOf(early.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun replayBackToLiveEventOpensTheRoom() {
        // Posted with no screen open, so the room can only be started from the application
        // context.
        EventBus.getDefault().post(ReplayBackToLiveEvent("1001"))
        // Half a second of looper time lets the event be handled before the launch is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(LivePlayActivity::class.java.name, started.component!!.className)
        assertEquals("1001", started.getStringExtra("roomId"))
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity context
        // such as the application.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
