/*
 * Exercises MallActivity and MallFragment under Robolectric. Bridge calls are fed in with
 * pageCalls, the answers the page got are checked through pageGot's handlerName, data and response
 * fields, and systemView gives the WebView whose shadow's clients are called by hand. The tests
 * cover the loaded URL and user agent, the user code and shares handed to the host's callbacks,
 * stacked mall pages, pull-to-refresh, the cart count, scroll offsets, payment links, load errors
 * and the lifecycle events sent to the page.
 */
package com.ixvolio.mallsdk.mall

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import androidx.fragment.app.FragmentActivity
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.account.MallUserCodeCallbackSingleton
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.example.ExampleHostApp
import com.ixvolio.mallsdk.example.waitUntil
import com.ixvolio.mallsdk.mall.listener.MallScrollChangedCallback
import com.ixvolio.mallsdk.mall.listener.MallScrollChangedCallbackSingleton
import com.ixvolio.mallsdk.mall.listener.MallShareCallback
import com.ixvolio.mallsdk.mall.listener.MallShareCallbackSingleton
import com.ixvolio.mallsdk.mall.listener.ShareCallbackListener
import com.ixvolio.mallsdk.service.ServiceFactory
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The mall page: the page's bridge calls arrive as the bridge's message URLs. */
@RunWith(RobolectricTestRunner::class)
class MallActivityTest {

    @Test
    fun opensPageWithParametersHeadersAgentAndLoadingImage() {
        // A host uid set here is appended to the URL as hanjuUid.
        MallContext.setUid("host-9")
        val activity = openMallPage(headers = mapOf("X-Host" to "demo"), resume = false).get()
        val view = systemView(activity)
        val loaded = shadowOf(view).lastLoadedUrl
        // The page URL gains networkStatus, then statusbarHeight, with hanjuUid last.
        assertTrue(loaded, loaded.startsWith("$pageUrl&networkStatus="))
        assertTrue(loaded, loaded.contains("&statusbarHeight=") && loaded.endsWith("&hanjuUid=host-9"))
        assertEquals("demo", shadowOf(view).lastAdditionalHttpHeaders["X-Host"])
        assertTrue(view.settings.userAgentString.contains(" IDOL/Android Source/Mall_Android SDKVersion/1.0.0 DeviceModel/"))

        val loading = activity.findViewById<View>(R.id.idolyc_loading_view)
        // Below 100 the loading image stays; at 100 it hides.
        shadowOf(view).webChromeClient.onProgressChanged(view, 40)
        assertEquals(View.VISIBLE, loading.visibility)
        shadowOf(view).webChromeClient.onProgressChanged(view, 100)
        assertEquals(View.GONE, loading.visibility)
        // Cleared so later pages load with no uid.
        MallContext.setUid("")
    }

    @Test
    fun hostEmbedsAndReloadsThePage() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MallFragment.newInstance(pageUrl)
        // commitNow attaches the fragment at once, so its WebView exists for loadUrl.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.loadUrl("http://127.0.0.1/#/pages/cart")
        val loaded = shadowOf(systemView(host)).lastLoadedUrl
        // loadUrl builds its URL the same way: a hash route with no query gets ?networkStatus=
        // appended.
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1/#/pages/cart?networkStatus="))
    }

    @Test
    fun pageGetsTheHostsUserCode() {
        val activity = openMallPage().get()
        pageCalls(activity, "getUserCode")
        assertEquals("sendUserCode", pageGot(activity)["handlerName"].asString)
        assertEquals(ExampleHostApp.USER_CODE, pageGot(activity)["data"].asString)
        // A code the host pushes later reaches the page without a page call.
        MallUserCodeCallbackSingleton.default!!.onUserCode("pushed-code")
        assertEquals("pushed-code", pageGot(activity)["data"].asString)
        // A link takes the page to another site, which gets no code.
        val view = systemView(activity)
        // Once the WebView starts a page on another host, getUserCode goes unanswered, so the last
        // data is still the pushed code.
        shadowOf(view).webViewClient.onPageStarted(view, "https://www.example.com/", null)
        pageCalls(activity, "getUserCode")
        assertEquals("pushed-code", pageGot(activity)["data"].asString)
    }

    @Test
    fun pageSharesThroughTheHost() {
        val shared = mutableListOf<String>()
        MallShareCallbackSingleton.register(object : MallShareCallback {
            override fun onShare(activity: FragmentActivity, url: String, imageUrl: String, title: String, text: String,
                                 callback: ShareCallbackListener?) {
                shared.add("$url|$imageUrl|$title|$text")
            }
        })
        val activity = openMallPage().get()
        // The JSON's url, imageUrl, title and text reach the host callback in that order.
        pageCalls(activity, "callToShare", """{"url":"u","imageUrl":"i","title":"t","text":"x"}""")
        assertEquals(listOf("u|i|t|x"), shared)
    }

    @Test
    fun pageOpensReloadsAndGoesBack() {
        // insertShopWeb opens the config's openShop page too, so the config must be stored first.
        waitUntil { ServiceFactory.configService.getConfig() != null }
        val activity = openMallPage().get()
        pageCalls(activity, "openNewWeb", """{"url":"http://127.0.0.1/#/pages/order?insertShopWeb=1"}""")
        // The most recent start comes first: the new page, with the shop page started behind it.
        assertEquals("http://127.0.0.1/#/pages/order?insertShopWeb=1",
            shadowOf(activity).nextStartedActivity.getStringExtra(MallActivity.EXTRA_URL))
        assertEquals(ServiceFactory.configService.getConfig()!!.openShop,
            shadowOf(activity).nextStartedActivity.getStringExtra(MallActivity.EXTRA_URL))

        val view = systemView(activity)
        pageCalls(activity, "reloadWeb")
        assertTrue(shadowOf(view).lastLoadedUrl.contains("networkStatus="))

        // goBack and the back key step the WebView back while it can go back; once it can't,
        // goBack finishes the activity.
        shadowOf(view).setCanGoBack(true)
        pageCalls(activity, "goBack")
        assertEquals(1, shadowOf(view).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(2, shadowOf(view).goBackInvocations)
        shadowOf(view).setCanGoBack(false)
        pageCalls(activity, "goBack")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pageClosesItselfAndItsChildPages() {
        val first = openMallPage().get()
        val second = openMallPage().get()
        val third = openMallPage().get()
        pageCalls(third, "closeWeb")
        assertTrue(third.isFinishing)
        // The page under the closed one clears the pages under it, not itself.
        pageCalls(second, "clearChildWebPage")
        assertTrue(first.isFinishing)
        assertFalse(second.isFinishing)
        val fourth = openMallPage().get()
        // dismissWeb finishes the page as closeWeb does.
        pageCalls(fourth, "dismissWeb")
        assertTrue(fourth.isFinishing)
    }

    @Test
    fun pullToRefreshOnlyWhenThePageOpensIt() {
        val activity = openMallPage().get()
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        val view = systemView(activity)
        // Type 1 turns pull-to-refresh on, and the refresh it triggers reloads the WebView once.
        pageCalls(activity, "openDropdownRefresh", """{"type":1}""")
        refresh.autoRefresh()
        ShadowLooper.idleMainLooper()
        assertEquals(1, shadowOf(view).reloadInvocations)
        // Type 0 turns it off again; neither call closes the page.
        pageCalls(activity, "openDropdownRefresh", """{"type":0}""")
        pageCalls(activity, "statusBarTextType", """{"type":1}""")
        assertFalse(activity.isFinishing)
    }

    @Test
    fun cartCountIsSavedForTheHost() {
        val activity = openMallPage().get()
        // The last argument is the callback id the answer carries back as responseId.
        pageCalls(activity, "saveShoppingCartNum", "7", "cb1")
        assertEquals("true", pageGot(activity)["responseData"].asString)
        assertEquals(7, MallContext.getShopNum())
        // A count that isn't a number is answered false and leaves the stored 7.
        pageCalls(activity, "saveShoppingCartNum", "seven", "cb2")
        assertEquals("cb2", pageGot(activity)["responseId"].asString)
        assertEquals("false", pageGot(activity)["responseData"].asString)
        assertEquals(7, MallContext.getShopNum())
    }

    @Test
    fun scrollOffsetReachesTheHost() {
        val offsets = mutableListOf<Float>()
        MallScrollChangedCallbackSingleton.register(object : MallScrollChangedCallback {
            override fun onScrollChanged(offsetY: Float) {
                offsets.add(offsetY)
            }
        })
        // offsetY arrives at the host callback as a Float.
        pageCalls(openMallPage().get(), "webScrollOffset", """{"offsetY":120.5}""")
        assertEquals(listOf(120.5f), offsets)
    }

    /**
     * Builds a main-frame GET with a gesture and asks the WebView client whether it takes the URL
     * over; true means the WebView won't load it.
     */
    private fun payment(activity: Activity, url: String): Boolean {
        val view = systemView(activity)
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        return shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, request)
    }

    @Test
    fun paymentLinksGoToTheirAppsOrAskToInstall() {
        val activity = openMallPage().get()
        // With no com.tencent.mm package installed, the weixin link is still taken over and only a
        // toast shows.
        assertTrue(payment(activity, "weixin://wap/pay?prepay=1"))
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        // Once that package is installed, the link is started as an ACTION_VIEW intent with the
        // URL as its data.
        assertTrue(payment(activity, "weixin://wap/pay?prepay=2"))
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("weixin://wap/pay?prepay=2", started.dataString)

        // An alipays link whose app is missing also toasts, and the page finishes.
        assertTrue(payment(activity, "alipays://platformapi/startApp?appId=1"))
        assertEquals("请先安装支付宝", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loadErrorShowsRetryAndBack() {
        val activity = openMallPage().get()
        val view = systemView(activity)
        // An error on the page URL shows the empty view with retry and back.
        shadowOf(view).webViewClient.onReceivedError(view, -2, "offline", pageUrl)
        val empty = activity.findViewById<View>(R.id.empty_view)
        assertEquals(View.VISIBLE, empty.visibility)
        activity.findViewById<View>(R.id.empty_retry_txt).performClick()
        assertEquals(View.GONE, empty.visibility)
        // Retry hides the empty view and reloads the WebView once.
        assertEquals(1, shadowOf(view).reloadInvocations)
        activity.findViewById<View>(R.id.empty_back_img).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pageHearsResumeAndPause() {
        val controller = openMallPage()
        // Opening through resume sends onResume to the page; pausing the controller sends onPause.
        assertEquals("onResume", pageGot(controller.get())["handlerName"].asString)
        controller.pause()
        assertEquals("onPause", pageGot(controller.get())["handlerName"].asString)
    }
}
