/*
 * Robolectric tests of MallContext's start-up and user calls: init with debug on, setUid, the Zego
 * start and isLogin. Each test starts from MallContext.init on the test application, with the
 * account cleared before and after, so a logged-in UserInfo never carries over between tests.
 * startZego runs the main looper so that initZego's callback has reported before its result is
 * read. The last test counts GetUserCodeEvent posts on the default EventBus through a subscriber
 * that is always unregistered.
 */
package com.ixvolio.mallsdk.common

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.ixvolio.mallsdk.common.event.GetUserCodeEvent
import com.ixvolio.mallsdk.common.log.FloatingView
import com.ixvolio.mallsdk.service.ServiceFactory
import com.ixvolio.mallsdk.service.user.UserInfo
import com.ixvolio.mallsdk.webview.utils.X5WebUtils
import com.ixvolio.mallsdk.zego.ZGBaseHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The host's start-up calls on MallContext. */
@RunWith(RobolectricTestRunner::class)
class MallContextTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun init() {
        MallContext.init(app, true)
        ServiceFactory.accountService.updateAccountInfo(null)
    }

    @After
    fun logOut() {
        ServiceFactory.accountService.updateAccountInfo(null)
    }

    private fun startZego(): Boolean? {
        var result: Boolean? = null
        // The result stays null if initZego never calls back.
        MallContext.initZego { result = it }
        ShadowLooper.idleMainLooper()
        return result
    }

    @Test
    fun initPreparesStoreWebCacheAndDebugBubble() {
        // init with debug on is expected to create the web cache folder and the debug bubble's
        // view.
        assertTrue(X5WebUtils.cacheDir!!.isDirectory)
        assertNotNull(FloatingView.get().view)
    }

    @Test
    fun setUidStoresUidAndDropsAccount() {
        ServiceFactory.accountService.updateAccountInfo(UserInfo(7L, "t7", "", "seven"))
        MallContext.setUid("host-1")
        assertEquals("host-1", MallContext.getUid())
        // Setting a uid clears the stored account, so an account set just before no longer counts
        // as logged in.
        assertFalse(MallContext.isLogin(false))
    }

    @Test
    fun uidChangeEndsTouristZegoButUserZegoOnlyWhenUidCleared() {
        // With no account, the engine runs as a tourist, and any uid change ends that run.
        assertEquals(true, startZego())
        assertTrue(MallContext.isTourist())
        MallContext.setUid("host-1")
        assertFalse(MallContext.isInitZego())

        ServiceFactory.accountService.updateAccountInfo(UserInfo(7L, "t7", "", "seven"))
        assertEquals(true, startZego())
        // After login, the engine's user ID is the account's numeric ID as text: 7 becomes "7".
        assertEquals("7", ZGBaseHelper.sharedInstance().userID)
        assertFalse(MallContext.isTourist())
        MallContext.setUid("host-2")
        // A changed but nonempty uid leaves a logged-in user's engine running; only an empty uid
        // stops it.
        assertTrue(MallContext.isInitZego())
        MallContext.setUid("")
        assertFalse(MallContext.isInitZego())
    }

    @Test
    fun loginCheckAsksForAUserCode() {
        val subscriber = UserCodeAsks()
        val asked = subscriber.events
        EventBus.getDefault().register(subscriber)
        try {
            // isLogin(false) checks quietly, while the default form posts one GetUserCodeEvent
            // when logged out.
            assertFalse(MallContext.isLogin(false))
            assertEquals(0, asked.size)
            assertFalse(MallContext.isLogin())
            assertEquals(1, asked.size)
            ServiceFactory.accountService.updateAccountInfo(UserInfo(7L, "t7", "", "seven"))
            assertTrue(MallContext.isLogin())
        } finally {
            EventBus.getDefault().unregister(subscriber)
        }
    }

    class UserCodeAsks {
        val events = mutableListOf<GetUserCodeEvent>()

        @Subscribe
        fun onGetUserCode(event: GetUserCodeEvent) {
            events.add(event)
        }
    }
}
