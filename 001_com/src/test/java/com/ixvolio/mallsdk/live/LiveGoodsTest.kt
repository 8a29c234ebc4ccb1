/*
 * Drives LivePlayActivity under Robolectric against the shared MallServer and checks what the room
 * shows and which page each tap opens. Each test opens rooms through enter, which records their
 * controllers in opened so closeRooms can take them down newest first and log the account out.
 * Room data arrives over the network, so views are found by id and polled with waitUntil before
 * they are read. nextPage pops the last started intent to check its url and screen class. Tests
 * that change server state, such as the explained goods, the strategy text or room 1004's state,
 * restore it in a finally block, because every test shares one MallServer.
 */
package com.ixvolio.mallsdk.live

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.net.HostUtils
import com.ixvolio.mallsdk.customview.TagLayout
import com.ixvolio.mallsdk.customview.marqueeview.MarqueeView
import com.ixvolio.mallsdk.example.waitUntil
import com.ixvolio.mallsdk.live.dialog.GoodsBottomSheetDialog
import com.ixvolio.mallsdk.live.dialog.LiveRoomWebBottomSheetDialog
import com.ixvolio.mallsdk.mall.MallActivity
import com.ixvolio.mallsdk.mall.MallFragment
import com.ixvolio.mallsdk.mall.pageGot
import com.ixvolio.mallsdk.mall.systemView
import com.ixvolio.mallsdk.service.ServiceFactory
import com.ixvolio.mallsdk.stubs.MallServer
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

/**
 * The live room's goods, coupons, banner, notice, stickers, strategy, quick replies, assistant and analytics, from the
 * room, against the stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class LiveGoodsTest {

    private val server = MallServer.shared()
    /**
     * Holds the controllers of the rooms and pages a test opened, in opening order. A test that
     * closes a room early removes it from this list first, so closeRooms doesn't end it a second
     * time.
     */
    private val opened = mutableListOf<ActivityController<*>>()
    /**
     * This is a getter, so it reads HostUtils.H5_HOST each time an expected url is built rather
     * than once when the test is constructed.
     */
    private val h5 get() = HostUtils.H5_HOST

    @After
    fun closeRooms() {
        // The list is reversed so later screens, such as a page opened over a room, go down before
        // the room itself. The pause, stop and destroy chain assumes every controller left here is
        // still resumed.
        opened.reversed().forEach { it.pause().stop().destroy() }
        // Clears any account a test set with login(), so the next test starts logged out.
        ServiceFactory.accountService.updateAccountInfo(null)
    }

    /** Opens the room from a host screen (or the started [intent]) and waits until its stream plays. */
    private fun enter(roomId: String, intent: Intent? = null): LivePlayActivity {
        // With no intent given, a throwaway host activity calls LivePlayActivity.startActivity and
        // the intent it started is reused. The room is then built from exactly the intent the SDK
        // produces.
        val start = intent ?: Robolectric.buildActivity(Activity::class.java).setup().get().let {
            LivePlayActivity.startActivity(it, roomId)
            shadowOf(it).nextStartedActivity
        }
        val controller = Robolectric.buildActivity(LivePlayActivity::class.java, start)
        // The controller is added before setup, so closeRooms still ends it if setup or the wait
        // below throws.
        opened.add(controller)
        val activity = controller.setup().get()
        // Either play-success state ends the wait; waitUntil throws after ten seconds if neither
        // is reached.
        waitUntil {
            viewModel(activity).zegoLiveState.value.let {
                it == ZegoLiveState.ZEGO_PLAY_SUCCESS || it == ZegoLiveState.ZEGO_PLAY_SUCCESS_REAL
            }
        }
        return activity
    }

    /**
     * Throws a NullPointerException if the id isn't in the activity's views, so a missing view
     * fails the test at the lookup rather than later.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Advances only the main looper's clock. Unlike waitUntil, it doesn't wait for network threads
     * or check any condition.
     */
    private fun idle(millis: Long) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    /** The url of the page the room opened last, and the page's class. */
    private fun nextPage(activity: Activity): Pair<String, String> {
        // nextStartedActivity removes the intent it returns, so consecutive calls see consecutive
        // launches. With no launch pending, it yields null and the next line fails.
        val intent = shadowOf(activity).nextStartedActivity
        // The half-size web screen carries its url under LiveRoomWebActivity.EXTRA_URL; every
        // other screen carries it under MallActivity.EXTRA_URL.
        val web = intent.component!!.className == LiveRoomWebActivity::class.java.name
        return intent.getStringExtra(if (web) LiveRoomWebActivity.EXTRA_URL else MallActivity.EXTRA_URL)!! to
                intent.component!!.className
    }

    /**
     * If no fragment is registered under this tag, the lookup gives null and the cast fails, so
     * calling this before the sheet opens fails the test.
     */
    private fun goodsSheet(activity: FragmentActivity) =
        activity.supportFragmentManager.findFragmentByTag("GoodsBottomSheetDialog") as DialogFragment

    /** The goods sheet's row at [position], laid out. */
    private fun row(sheet: View, position: Int): View {
        val list = sheet.findViewById<RecyclerView>(R.id.recyclerView)
        // RecyclerView creates holders only during layout, so this polls until the row at that
        // position has been laid out instead of reading the adapter.
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun goodsSheetListsAndOpensTheSessionsGoods() {
        // Logged in, because the chat line checked below carries the account's name.
        login()
        val activity = enter("1001")
        // Waits for the count of three goods, so the sheet opens with the session's list already
        // loaded.
        waitUntil { text(activity.window.decorView, R.id.goods_sum_tv) == "3" }
        activity.view<View>(R.id.goods_sum_tv).performClick()
        // Gives the fragment manager time to commit the dialog before goodsSheet looks it up by
        // tag.
        idle(100)
        val sheet = goodsSheet(activity).requireView()
        assertEquals("全部商品（3）", text(sheet, R.id.goods_sum_tv))

        // The explained goods waves; goods on the shelf may be asked for, once.
        val explained = row(sheet, 0)
        assertEquals("玻尿酸精华 30ml", text(explained, R.id.goods_name_tv))
        assertEquals(View.VISIBLE, explained.findViewById<View>(R.id.wave_ly).visibility)
        assertEquals("券后价 ￥99.0", text(explained, R.id.live_after_coupon_price_tv))
        // Row 2 shows no ask icon while row 1 does, so the icon follows each goods' own state
        // rather than being shown on every row.
        assertEquals(View.GONE, row(sheet, 2).findViewById<View>(R.id.please_explain_iv).visibility)
        val ask = row(sheet, 1).findViewById<View>(R.id.please_explain_iv)
        assertEquals(View.VISIBLE, ask.visibility)
        ask.performClick()
        // The icon hides at once on the tap, before the server has answered.
        assertEquals(View.GONE, ask.visibility)
        waitUntil { chat(activity).contains("Mia: 请讲解2号宝贝") }
        // The toast is read only after the chat line arrives, so it belongs to the answered
        // request.
        assertEquals("主播已收到请求，稍后为你讲解", ShadowToast.getTextOfLatestToast())
        // Rebinding row 1 proves the asked state is kept in the adapter's data. Without that, a
        // recycled or rebound row would show the icon again.
        sheet.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.notifyItemChanged(1)
        idle(10)
        assertEquals(View.GONE, row(sheet, 1).findViewById<View>(R.id.please_explain_iv).visibility)

        // A row opens the goods' page; buying opens its half-size page over the room.
        explained.performClick()
        // explained is still the view bound for position 0, so tapping it opens goods 301 in room
        // 1001's session 5001.
        assertEquals("$h5/#/pages/goodsDetail/GoodsDetail?goodsId=301&liveSessionId=5001", nextPage(activity).first)
        // The buy button on row 1 opens goods 302 with status=pro in LiveRoomWebActivity, the
        // screen that lies over the room.
        row(sheet, 1).findViewById<View>(R.id.grab_it_now_btn).performClick()
        assertEquals("$h5/#/appPage/halfSizeWeb/HalfSizeWeb?goodsId=302&liveSessionId=5001&status=pro" to
                LiveRoomWebActivity::class.java.name, nextPage(activity))

        // The coupon strip, the cart and the orders.
        waitUntil { sheet.findViewById<View>(R.id.coupons_cv).visibility == View.VISIBLE }
        // The strip was awaited above because it shows only once the room's coupon list has
        // arrived.
        assertEquals("满199减30", text(sheet, R.id.coupon_content_txt))
        sheet.findViewById<View>(R.id.coupons_cv).performClick()
        // Only the status is checked here; the full coupon url, with the follow flag and room id,
        // is checked in couponEntry.
        assertTrue(nextPage(activity).first.contains("status=coupon"))
        sheet.findViewById<View>(R.id.shopping_cart_tv).performClick()
        assertEquals("$h5/#/pages/cartHome/index", nextPage(activity).first)
        sheet.findViewById<View>(R.id.order_tv).performClick()
        assertEquals("$h5/#/pages/orderList/index", nextPage(activity).first)
        // Removed from opened so closeRooms won't destroy the room twice. Destroying it here lets
        // the assertion below see the sheet's static reference after the room is gone.
        opened.removeAt(0).pause().stop().destroy()
        assertNull(GoodsBottomSheetDialog.bottomSheetDialog) // the closed room's sheet is not kept
    }

    @Test
    fun nowExplainingCard() {
        login()
        // The card fills in once the explained goods is known, so its single child is awaited
        // before it is read.
        val activity = enter("1001")
        val card = activity.view<ViewGroup>(R.id.live_active_goods_ly)
        waitUntil { card.childCount == 1 }
        assertEquals("玻尿酸精华 30ml", text(card, R.id.goods_name_tv))
        // The price is split over two views, the whole part and the decimal part. So 129 shows an
        // empty second part, and 168.5 further down shows "168" and ".5".
        assertEquals("129" to "", text(card, R.id.favorable_rice_tv1) to text(card, R.id.favorable_rice_tv2))
        assertEquals("￥199", text(card, R.id.original_price_tv))
        assertEquals("6.5折", text(card, R.id.goods_discount_tv))
        // The buy icon lies inside the card.
        idle(10)
        // The idle above lets layout run, so the window locations read below are real.
        val buy = card.findViewById<View>(R.id.grab_it_now_btn)
        val at = IntArray(2).also { buy.getLocationInWindow(it) }
        val box = IntArray(2).also { card.getChildAt(0).getLocationInWindow(it) }
        // Both positions are in window coordinates, so the button's right and bottom edges must
        // not pass the right and bottom edges of the card's child.
        assertTrue(buy.isShown && at[0] + buy.width <= box[0] + card.getChildAt(0).width &&
                at[1] + buy.height <= box[1] + card.getChildAt(0).height)

        // The anchor explains another goods: the card follows.
        server.anchorExplains("1001", 302)
        // anchorExplains changes the shared server, so the finally puts goods 301 back and later
        // tests see the card they expect.
        try {
            waitUntil { card.childCount == 1 && text(card, R.id.goods_name_tv) == "保湿面霜 50ml" }
            assertEquals("168" to ".5", text(card, R.id.favorable_rice_tv1) to text(card, R.id.favorable_rice_tv2))
            // For goods 302, the original-price and discount views are hidden entirely rather than
            // left empty.
            assertEquals(View.GONE, card.findViewById<View>(R.id.original_price_tv).visibility)
            assertEquals(View.GONE, card.findViewById<View>(R.id.goods_discount_tv).visibility)
            card.getChildAt(0).performClick()
            assertEquals("$h5/#/pages/goodsDetail/GoodsDetail?goodsId=302&liveSessionId=5001", nextPage(activity).first)
            // "抢": the goods sheet, and the goods' half-size page over it.
            card.findViewById<View>(R.id.grab_it_now_btn).performClick()
            // The tap opens the goods sheet and then the half-size page. The idle lets the sheet's
            // transaction commit before the next intent is read.
            idle(100)
            assertEquals("$h5/#/appPage/halfSizeWeb/HalfSizeWeb?goodsId=302&liveSessionId=5001&status=pro",
                nextPage(activity).first)
            // Dismissed so the sheet doesn't stay on the room after this test.
            goodsSheet(activity).dismiss()
        } finally {
            server.anchorExplains("1001", 301)
        }
    }

    @Test
    fun couponEntry() {
        // Room 1003 is entered without logging in.
        val none = enter("1003")
        // Waiting for couponList to become non-null means the hidden entry reflects a loaded list,
        // not one still being fetched.
        waitUntil { viewModel(none).couponList.value != null }
        assertEquals(View.GONE, none.view<View>(R.id.live_coupon_ly).visibility)
        // Removed from opened and destroyed, so only the second room is left for closeRooms.
        opened.removeAt(0).pause().stop().destroy()

        login()
        val activity = enter("1001")
        val entry = activity.view<View>(R.id.live_coupon_ly)
        // Also waits for followStatus, because the coupon url carries isFollow and that value is
        // only right once the follow state has loaded.
        waitUntil { entry.visibility == View.VISIBLE && viewModel(activity).followStatus.value != null }
        entry.performClick()
        // The follow state is read from the shared server instead of being fixed. The expected
        // isFollow is 1 if "1001" is among the room's followers and 0 otherwise.
        val follows = server.roomState("1001")["followers"].asJsonArray.contains(JsonParser.parseString("1001"))
        assertEquals("$h5/#/appPage/halfSizeWeb/HalfSizeWeb?liveSessionId=5001&status=coupon&isFollow=" +
                "${if (follows) 1 else 0}&roomId=1001" to LiveRoomWebActivity::class.java.name, nextPage(activity))
    }

    @Test
    fun bannerOpensThePageOrAnotherRoom() {
        val activity = enter("1001")
        val bannerView = activity.view<View>(R.id.live_banner_view)
        waitUntil { bannerView.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.view<View>(R.id.live_banner_indicator).visibility)
        val banner = activity.view<Banner<*, *>>(R.id.live_banner)
        // The unchecked cast lets the test create and bind holders itself through the adapter's
        // own methods.
        @Suppress("UNCHECKED_CAST")
        val adapter = banner.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // The banner loops, so several adapter positions map to one real index. tap binds the
        // first position whose real index matches into a fresh holder and clicks it, without
        // scrolling the pager.
        fun tap(index: Int) {
            val position = (0 until adapter.itemCount).first { banner.adapter.getRealPosition(it) == index }
            // The pager's first child is its inner RecyclerView, which serves as the parent for
            // the new holder.
            val holder = adapter.createViewHolder(banner.viewPager2.getChildAt(0) as RecyclerView, 0)
            adapter.bindViewHolder(holder, position)
            holder.itemView.performClick()
        }
        tap(0)
        // The first banner item links to a page on the server's own url and opens in MallActivity,
        // not the web screen over the room.
        assertEquals("${server.url()}/#/pages/goods/list?tag=spring" to MallActivity::class.java.name, nextPage(activity))

        // Jump type 5: the room switches to 1003.
        tap(1)
        // Switching rooms finishes this room and starts a new LivePlayActivity with room 1003's id
        // as an extra.
        assertTrue(activity.isFinishing)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("1003", next.getStringExtra("roomId"))
        // The started intent is passed to enter, so the second room is built from what the first
        // room launched.
        val other = enter("1003", next)
        assertEquals("零食小铺", viewModel(other).mRoomName)
    }

    @Test
    fun noticeFromTheRoomAndItsPush() {
        // The notice runs only while its window is shown; Robolectric marks windows shown only when asked to.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true")
        // The finally clears the property, so windows in later tests go back to Robolectric's
        // default.
        try {
            val activity = enter("1001")
            val notice = activity.view<TextView>(R.id.notice_msg_tv)
            waitUntil { notice.text.toString() == "直播间下单满199包邮" }
            // Push type 17 carries a JSON object with noticeMsg, and the running notice switches
            // to the new text.
            server.anchorPush("1001", 17, """{"noticeMsg":"今晚8点抽奖"}""")
            waitUntil { notice.text.toString() == "今晚8点抽奖" }
        } finally {
            System.clearProperty("robolectric.areWindowsMarkedVisible")
        }
    }

    @Test
    fun stickersFromTheRoomAndItsPush() {
        val activity = enter("1001")
        val top = activity.view<View>(R.id.top_sticker_ly)
        val bottom = activity.view<View>(R.id.bottom_sticker_ly)
        // Both stickers come from the room's own data before any push.
        waitUntil { top.visibility == View.VISIBLE && bottom.visibility == View.VISIBLE }
        // Push type 12 with status 1 and positionType 0 sets the top sticker to decal 13.
        server.anchorPush("1001", 12, """{"decalsId":13,"status":1,"url":"https://img.mall-cdn.example/live/s13.png","positionType":0}""")
        // The id is compared as 13L because decalsId holds a Long.
        waitUntil { viewModel(activity).topStickerItem.value?.decalsId == 13L }
        assertEquals(View.VISIBLE, top.visibility)
        // status 0 with positionType 1 takes the bottom sticker away: the view hides and
        // bottomStickerItem becomes null.
        server.anchorPush("1001", 12, """{"decalsId":12,"status":0,"url":"","positionType":1}""")
        waitUntil { bottom.visibility == View.GONE }
        assertNull(viewModel(activity).bottomStickerItem.value)
    }

    @Test
    fun strategyPanel() {
        // The original description is read before entering, so the finally can restore it on the
        // shared server.
        val desc = server.roomState("1001")["room_desc"].asString
        val activity = enter("1001")
        val panel = activity.view<View>(R.id.grass_skills_ly)
        waitUntil { panel.visibility == View.VISIBLE }
        assertEquals(desc, text(panel, R.id.grass_skills_tv))
        // Five seconds of looper time pass, after which the panel is expected to hide by itself.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        waitUntil { panel.visibility == View.GONE }

        // Push type 10 carries a bare JSON string, which becomes the room's desc.
        server.anchorPush("1001", 10, "\"先领券再下单\"")
        try {
            waitUntil { viewModel(activity).mRoomInfo.value?.desc == "先领券再下单" }
            // Tapping the icon opens the panel again, now showing the pushed text.
            activity.view<View>(R.id.grass_skills_img).performClick()
            assertEquals(View.VISIBLE, panel.visibility)
            assertEquals("先领券再下单", text(panel, R.id.grass_skills_tv))
        } finally {
            // Parsing the quoted text and printing it back gives a valid JSON string literal, with
            // any quotes in desc escaped, in the same form as the push above.
            server.anchorPush("1001", 10, JsonParser.parseString("\"$desc\"").toString())
        }
    }

    @Test
    fun quickRepliesInTheMarqueeAndTheInputBar() {
        login()
        val activity = enter("1001")
        val marquee = activity.view<MarqueeView>(R.id.live_chat_mv)
        val replies = listOf("有优惠券吗？", "面霜适合干皮吗？", "什么时候上新？")
        // The marquee's lines are compared as a whole list, so both their order and their count
        // must match the three replies.
        waitUntil { (0 until marquee.childCount).map { (marquee.getChildAt(it) as TextView).text.toString() } == replies }

        // Tapping any marquee line opens the input bar with every reply as a tag, in the same
        // order.
        marquee.getChildAt(0).performClick()
        val tags = activity.view<TagLayout>(R.id.tag_ly)
        assertEquals(replies, (0 until tags.childCount).map { (tags.getChildAt(it) as TextView).text.toString() })
        tags.getChildAt(1).performClick()
        // Tapping a tag puts its text into the input, and sending posts it to the chat under the
        // account's name.
        assertEquals("面霜适合干皮吗？", text(activity.window.decorView, R.id.editInput))
        activity.view<View>(R.id.send_button).performClick()
        waitUntil { chat(activity).contains("Mia: 面霜适合干皮吗？") }

        // A room without quick replies asks the anchor.
        opened.removeAt(0).pause().stop().destroy()
        // The first room was removed from opened and destroyed just above, so only this room
        // remains for closeRooms.
        val plain = enter("1003")
        val plainMarquee = plain.view<MarqueeView>(R.id.live_chat_mv)
        waitUntil { plainMarquee.childCount == 1 }
        // With no quick replies, the marquee holds one line, the ask_the_anchor string from
        // resources.
        assertEquals(plain.getString(R.string.ask_the_anchor), (plainMarquee.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun assistantPageOverTheRoom() {
        val activity = enter("1001")
        val assistant = activity.view<View>(R.id.assistant_iv)
        waitUntil { assistant.visibility == View.VISIBLE }
        assistant.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        val url = "$h5/#/appPage/halfSizeWeb/HalfSizeWeb?status=assistant&roomId=1001"
        assertEquals(url, intent.getStringExtra(LiveRoomWebActivity.EXTRA_URL))
        // The room id travels only inside the url; no separate room-id extra is set.
        assertNull(intent.getStringExtra(LiveRoomWebActivity.EXTRA_ROOM_ID))

        // The half-size page: a transparent mall page, over the room.
        val page = Robolectric.buildActivity(LiveRoomWebActivity::class.java, intent).also { opened.add(it) }.setup().get()
        val fragment = page.supportFragmentManager.findFragmentById(R.id.mall_frag_container) as MallFragment
        assertEquals(url, fragment.requireArguments().getString(MallFragment.EXTRA_URL))
        // The fragment is told to draw a transparent background, so the room shows under the page.
        assertTrue(fragment.requireArguments().getBoolean(MallFragment.EXTRA_BACKGROUND_TRANSPARENT))

        // The bottom-sheet form of it, over the room itself.
        LiveRoomWebBottomSheetDialog().loadUrl(activity.supportFragmentManager, url)
        // The sheet is shown on the room's own fragment manager, so the recreate below must
        // restore it as part of the room's state.
        idle(100)
        val sheet = activity.supportFragmentManager.findFragmentByTag("LiveRoomWebBottomSheetDialog")!!
        assertTrue(sheet.childFragmentManager.findFragmentById(R.id.mall_frag_container) is MallFragment)

        // Recreated (a rotation), the sheet opens its page again.
        val again = opened[0].recreate().get() as LivePlayActivity
        // recreate swaps in a new activity inside the same controller, which stays at opened[0],
        // so closeRooms ends the new instance.
        idle(100)
        val restored = again.supportFragmentManager.findFragmentByTag("LiveRoomWebBottomSheetDialog")!!
        val restoredPage = restored.childFragmentManager.findFragmentById(R.id.mall_frag_container) as MallFragment
        // The restored sheet builds its child MallFragment again with the same url argument.
        assertEquals(url, restoredPage.requireArguments().getString(MallFragment.EXTRA_URL))
    }

    @Test
    fun tapsReachTheAnalyticsPage() {
        login()
        val activity = enter("1001")
        // From launch, the room hosts a MallFragment for the analytics page, whose url carries the
        // room id and the live session id.
        val analytics = activity.supportFragmentManager.findFragmentById(R.id.mall_frag_container) as MallFragment
        assertEquals("$h5/#/appPage/sendAnalyWeb/SendAnalyWeb?roomId=1001&liveSessionId=5001",
            analytics.requireArguments().getString(MallFragment.EXTRA_URL))
        // The entry waits for the page.
        val page = systemView(activity)
        assertFalse(shadowOf(page).lastLoadedUrl.contains("pointLog"))
        // onPageFinished is fired directly on the page's WebViewClient with its last loaded url,
        // so the room treats the analytics page as ready and sends the entry event it held back.
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        // Each call reads the latest message the page received, checks that it is a pointLog
        // click, and returns its event name. Its data arrives as a JSON string inside the message,
        // so it is parsed a second time.
        fun pointLog(): String {
            val got = pageGot(activity)
            assertEquals("pointLog", got["handlerName"].asString)
            val point = JsonParser.parseString(got["data"].asString).asJsonObject
            assertEquals("click", point["action"].asString)
            return point["eventName"].asString
        }
        assertEquals("live_enterRoom", pointLog())
        activity.view<View>(R.id.grass_skills_img).performClick()
        assertEquals("live_clickSrategy", pointLog())
        activity.view<View>(R.id.live_coupon_ly).performClick()
        assertEquals("live_clickShopbagCoupon", pointLog())
        val card = activity.view<ViewGroup>(R.id.live_active_goods_ly)
        waitUntil { card.childCount == 1 }
        card.getChildAt(0).performClick()
        assertEquals("live_clickCard", pointLog())
        // The event names are read in tap order; each pointLog call sees only the message from the
        // tap just before it.
        activity.view<View>(R.id.goods_sum_tv).performClick()
        assertEquals("live_clickShopbag", pointLog())
        // Lets the goods sheet commit before its cart button is looked up.
        idle(100)
        goodsSheet(activity).requireView().findViewById<View>(R.id.shopping_cart_tv).performClick()
        assertEquals("live_clickShopbagCart", pointLog())
        // Dismissed so the sheet doesn't stay on the room after this test.
        goodsSheet(activity).dismiss()
    }
}
