/*
 * Checks login and request handling against the local MallServer. LoginViewModel logs in by a host
 * user code, MallContext.init stores the jump config, and a request the server rejects sets off a
 * clear-then-logout sequence watched on EventBus. ApiRequest2 must report HTTP and parse failures
 * to its callback, ApiRequest must call its timeout handler, and the image code must be set on the
 * main thread. Every test ends logged out.
 */
package com.ixvolio.mallsdk.login

import android.graphics.Bitmap
import android.os.Looper
import android.widget.ImageView
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.common.event.ClearBeforeLogoutEvent
import com.ixvolio.mallsdk.common.event.LogoutEvent
import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.net.http_api.ApiRequest
import com.ixvolio.mallsdk.common.net.http_api.ApiRequest2
import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse
import com.ixvolio.mallsdk.example.ExampleHostApp
import com.ixvolio.mallsdk.example.waitUntil
import com.ixvolio.mallsdk.service.ServiceFactory
import com.ixvolio.mallsdk.service.user.UserInfo
import com.ixvolio.mallsdk.stubs.MallServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Login by the host's user code, the stored jump config, the forced logout and the requests' failures, against the
 * stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class LoginViewModelTest {

    /**
     * Records the logout events in arrival order so the clear event can be checked to come first;
     * it hears nothing until registered on EventBus.
     */
    class LogoutSteps {
        val events = mutableListOf<Any>()

        @Subscribe
        fun onClear(event: ClearBeforeLogoutEvent) {
            events.add(event)
        }

        @Subscribe
        fun onLogout(event: LogoutEvent) {
            events.add(event)
        }
    }

    /** The store outlives a test; a token left in it would ride on the next test's start-up requests. */
    @After
    fun logOut() {
        ServiceFactory.accountService.updateAccountInfo(null)
    }

    private fun loginByCode(code: String) {
        val viewModel = LoginViewModel()
        viewModel.loginByUserCode(code)
        waitUntil { viewModel.loginSuccess.value == true }
    }

    @Test
    fun userCodeLogsIn() {
        // On the server, USER_CODE belongs to uid 1001.
        loginByCode(ExampleHostApp.USER_CODE)
        assertTrue(MallContext.isLogin(false))
        assertEquals(1001L, ServiceFactory.accountService.getUid())
    }

    @Test
    fun jumpConfigIsStored() {
        // Cleared first so the wait below can only pass on a freshly stored config.
        ServiceFactory.configService.updateConfigInfo(null)
        MallContext.init(RuntimeEnvironment.getApplication(), true)
        waitUntil { ServiceFactory.configService.getConfig() != null }
        // openShop is the server's own URL plus the shop route.
        assertEquals("${MallServer.shared().url()}/#/pages/shop/shop", ServiceFactory.configService.getConfig()!!.openShop)
    }

    private fun rejectedRequestLogsOut(expectedToast: String) {
        val steps = LogoutSteps()
        EventBus.getDefault().register(steps)
        try {
            // login() runs with the stored account, and the server's rejection of it sets off the
            // two events.
            LoginViewModel().login()
            // Exactly two events are expected: the clear step, then the logout.
            waitUntil { steps.events.size == 2 }
            assertTrue(steps.events[0] is ClearBeforeLogoutEvent)
            assertTrue(steps.events[1] is LogoutEvent)
            assertEquals(expectedToast, ShadowToast.getTextOfLatestToast())
            assertEquals(null, ServiceFactory.accountService.getAccountInfo())
        } finally {
            // Unregistered in finally so a failed assertion leaves no subscriber on the default
            // bus.
            EventBus.getDefault().unregister(steps)
        }
    }

    @Test
    fun unknownTokenForcesLogout() {
        // The server never issued this token, so it answers as expired.
        ServiceFactory.accountService.updateAccountInfo(UserInfo(1001L, "never-issued", "", "Mia"))
        rejectedRequestLogsOut("登录过期，请重新登录")
    }

    @Test
    fun frozenAccountLogsOutWithServerMessage() {
        // host-code-1003 logs in an account the server treats as frozen; its message becomes the
        // toast.
        loginByCode("host-code-1003")
        rejectedRequestLogsOut("账号已冻结")
    }

    @Test
    fun failedAnswersReachTheCaller() {
        // CopyOnWriteArrayList because failures are added from HTTP threads while this thread
        // polls the size.
        val failed = CopyOnWriteArrayList<String>()
        val callback = object : ApiCallback<BaseApiResponse> {
            override fun onResponse(response: BaseApiResponse) {}
            override fun onFailure(call: okhttp3.Call, e: Exception) {
                failed.add(call.request().method())
            }
        }
        // A page that isn't there (HTTP 404), and an answer that isn't JSON.
        val server = MallServer.shared().url()
        ApiRequest2().host(server).path("/media/none.wav").get(callback, BaseApiResponse::class.java)
        ApiRequest2().host(server).path("/media/replay-2001.wav").get(callback, BaseApiResponse::class.java)
        ApiRequest2().host(server).path("/media/replay-2001.wav").post(callback, BaseApiResponse::class.java)
        // Three failures: the missing page by GET, and the non-JSON answer by GET and by POST.
        waitUntil { failed.size == 3 }
    }

    @Test
    fun timedOutRequestCallsItsTimeoutHandler() {
        // ServerSocket(0) binds a free port and never accepts or replies, so only the timeout can
        // end the request.
        ServerSocket(0).use { silent ->
            var outcome = ""
            ApiRequest().host("http://127.0.0.1:${silent.localPort}").path("/live-api/live/get_rooms").withoutToken()
                .get(ApiRequest.Parameters(BaseApiResponse::class.java, true,
                    onTimeout = { outcome = "timeout" }, onFailed = { outcome = "failed" })) {}
            // Checked right after get returns, so the handler must have run by then.
            assertEquals("timeout", outcome)
        }
    }

    @Test
    fun imageCodeIsShownOnTheMainThread() {
        var shownOn: Thread? = null
        // The override notes the thread before showing the bitmap.
        val image = object : ImageView(RuntimeEnvironment.getApplication()) {
            override fun setImageBitmap(bm: Bitmap?) {
                shownOn = Thread.currentThread()
                super.setImageBitmap(bm)
            }
        }
        LoginViewModel().refreshImgCode(image)
        waitUntil { shownOn != null }
        assertEquals(Looper.getMainLooper().thread, shownOn)
    }
}
