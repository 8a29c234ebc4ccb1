package com.ixvolio.mallsdk.login

import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.common.event.ClearBeforeLogoutEvent
import com.ixvolio.mallsdk.common.event.LogoutEvent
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

/** Login by the host's user code, the stored jump config (A1), and the forced logout (A4), against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginViewModelTest {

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
        loginByCode(ExampleHostApp.USER_CODE)
        assertTrue(MallContext.isLogin(false))
        assertEquals(1001L, ServiceFactory.accountService.getUid())
    }

    @Test
    fun jumpConfigIsStored() {
        ServiceFactory.configService.updateConfigInfo(null)
        MallContext.init(RuntimeEnvironment.getApplication(), true)
        waitUntil { ServiceFactory.configService.getConfig() != null }
        assertEquals("${MallServer.shared().url()}/#/pages/shop/shop", ServiceFactory.configService.getConfig()!!.openShop)
    }

    private fun rejectedRequestLogsOut(expectedToast: String) {
        val steps = LogoutSteps()
        EventBus.getDefault().register(steps)
        try {
            LoginViewModel().login()
            waitUntil { steps.events.size == 2 }
            assertTrue(steps.events[0] is ClearBeforeLogoutEvent)
            assertTrue(steps.events[1] is LogoutEvent)
            assertEquals(expectedToast, ShadowToast.getTextOfLatestToast())
            assertEquals(null, ServiceFactory.accountService.getAccountInfo())
        } finally {
            EventBus.getDefault().unregister(steps)
        }
    }

    @Test
    fun unknownTokenForcesLogout() {
        ServiceFactory.accountService.updateAccountInfo(UserInfo(1001L, "never-issued", "", "Mia"))
        rejectedRequestLogsOut("登录过期，请重新登录")
    }

    @Test
    fun frozenAccountLogsOutWithServerMessage() {
        loginByCode("host-code-1003")
        rejectedRequestLogsOut("账号已冻结")
    }
}
