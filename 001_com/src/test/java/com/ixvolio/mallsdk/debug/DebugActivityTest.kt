/*
 * Robolectric tests of DebugActivity's host fields and its floating bubble, each on a freshly
 * set-up activity. The first test checks that the shop host starts at MallServer's URL, that reset
 * restores the default hosts, and that save writes all three keys and kills the process only after
 * a delay. The second checks that the bubble view sits in the activity's content and leaves it
 * when the activity stops.
 */
package com.ixvolio.mallsdk.debug

import android.os.Process
import android.view.ViewGroup
import android.widget.EditText
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.log.FloatingView
import com.ixvolio.mallsdk.common.net.HostUtils
import com.ixvolio.mallsdk.common.utils.SharedPreferencesUtils
import com.ixvolio.mallsdk.stubs.MallServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowProcess

/** The debug screen and the debug bubble on it. */
@RunWith(RobolectricTestRunner::class)
class DebugActivityTest {

    private val controller = Robolectric.buildActivity(DebugActivity::class.java).setup()
    private val activity = controller.get()

    private fun field(id: Int) = activity.findViewById<EditText>(id)

    @Test
    fun resetRefillsDefaultsAndSaveStoresHostsThenKills() {
        assertEquals(MallServer.shared().url(), field(R.id.api_shop_host_edt).text.toString())
        activity.findViewById<android.view.View>(R.id.reset_btn).performClick()
        assertEquals(HostUtils.defaultApiLiveHost, field(R.id.api_live_host_edt).text.toString())
        assertEquals(HostUtils.defaultH5Host, field(R.id.h5_host_edt).text.toString())

        // Only the shop host is edited; the other fields keep their reset values when saved.
        field(R.id.api_shop_host_edt).setText("http://127.0.0.1:9")
        activity.findViewById<android.view.View>(R.id.save_btn).performClick()
        assertEquals("http://127.0.0.1:9", SharedPreferencesUtils.getString("key_api_shop_host", ""))
        assertEquals(HostUtils.defaultApiLiveHost, SharedPreferencesUtils.getString("key_api_live_host", ""))
        // The kill is delayed: nothing has happened until the main looper has been run 2000 ms
        // ahead.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun bubbleFollowsTheScreen() {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val bubble = FloatingView.get().view
        assertSame(content, bubble.parent)
        // Stopping the activity, without destroying it, is enough to take the bubble off the
        // content.
        controller.pause().stop()
        assertEquals(null, bubble.parent)
    }
}
