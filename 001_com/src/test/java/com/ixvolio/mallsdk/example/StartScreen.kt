package com.ixvolio.mallsdk.example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.net.HostUtils
import com.ixvolio.mallsdk.debug.DebugActivity
import com.ixvolio.mallsdk.live.LivePlayActivity
import com.ixvolio.mallsdk.live.ReplayActivity
import com.ixvolio.mallsdk.mall.MallActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start: boots the example host, opens the SDK screen named by -Dscreen (debug; mall, at -Durl; replay, of room
 * -Droom; live, room -Droom) and writes a PNG of it to target/screens/. Run by the README's start command, not by the
 * test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreen {

    /**
     * A single Robolectric test used as a launcher. It starts a blank host activity, asks the SDK
     * to start the chosen screen from it, then builds the started activity itself from the
     * recorded intent, since Robolectric records startActivity instead of launching it. It runs
     * the main looper, waits for the replay or live screen to show a room name, and draws the
     * decor view into an ARGB bitmap saved as a PNG. Native graphics mode makes that drawing
     * produce real pixels.
     */
    @Test
    fun start() {
        val screen = System.getProperty("screen") ?: "debug"
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        when (screen) {
            "debug" -> DebugActivity.startActivity(host)
            "mall" -> MallActivity.startActivity(host, System.getProperty("url") ?: "${HostUtils.H5_HOST}/#/pages/index")
            "replay" -> ReplayActivity.startActivity(host, replayRoom(System.getProperty("room") ?: "2001"))
            "live" -> LivePlayActivity.startActivity(host, System.getProperty("room") ?: "1001")
            else -> throw IllegalArgumentException("unknown screen: $screen")
        }
        // The intent the SDK sent from the host; its component names the activity class to build.
        val intent = shadowOf(host).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()
        ShadowLooper.idleMainLooper()
        if (screen == "replay") {
            // Playing, with the room's answers in.
            waitUntil { activity.findViewById<TextView>(R.id.room_name_tv).text.isNotEmpty() }
        }
        if (screen == "live") {
            // Entered (live layer, or the ended one), then a second for the rest of the room's answers.
            waitUntil { activity.findViewById<TextView>(R.id.room_name_tv)?.text?.isNotEmpty() == true }
            // A fixed wall-clock second after the room name appears.
            val settled = System.currentTimeMillis() + 1000
            waitUntil { System.currentTimeMillis() > settled }
        }
        val view = activity.window.decorView
        // Sized from the decor view's layout after setup.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$screen.png")
        file.parentFile!!.mkdirs()
        // PNG is lossless, so the quality argument of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${file.absolutePath}")
    }
}
