/*
 * Robolectric tests of the mall page's input features, each driving a fresh MallActivity through
 * the MallPage.kt helpers. A test sends the page's bridge call, answers the activity it starts
 * through receiveResult, and then checks either the message native loaded back into the page or
 * the views it changed. Results of started activities, permission answers and the keyboard's
 * coming and going are all simulated, and the main looper is idled so that posted work runs before
 * each check.
 */
package com.ixvolio.mallsdk.mall

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.EditText
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.example.CalendarProvider
import com.ixvolio.mallsdk.webview.base.X5WebChromeClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The mall page's image picking, file input, input bar and calendar reminders. */
@RunWith(RobolectricTestRunner::class)
class MallPageInputTest {

    /**
     * The picked file holds bytes 1, 2 and 3, which encode in Base64 as "AQID" (000000 010000
     * 001000 000011). The second pick points at a file that was never written, so no new data
     * reaches the page and the last message still carries "AQID".
     */
    @Test
    fun chosenImageReachesThePageAsBase64() {
        val activity = openMallPage().get()
        pageCalls(activity, "chooseImage")
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MallActivity.IMAGE_PICKER_REQUEST, pick.requestCode)

        val image = File(activity.cacheDir, "pick.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        assertEquals("onChooseImageSuccess", pageGot(activity)["handlerName"].asString)
        assertEquals("AQID", pageGot(activity)["data"].asString)

        pageCalls(activity, "chooseImage")
        val unreadable = Intent().setData(Uri.fromFile(File(activity.cacheDir, "gone.png")))
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, unreadable)
        assertEquals("AQID", pageGot(activity)["data"].asString)
    }

    /**
     * The least FileChooserParams the chooser needs: one image type, no capture, and a plain
     * ACTION_GET_CONTENT intent to start.
     */
    private class Params : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }

    /**
     * A true result from onShowFileChooser means the client keeps the callback. The client must
     * later answer it once: with the picked Uri on RESULT_OK, or with null on a cancel that
     * carries no data.
     */
    @Test
    fun fileInputGetsThePickedFileOrNull() {
        val activity = openMallPage().get()
        val view = systemView(activity)
        val answers = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { answers.add(it) }
        val picked = Uri.parse("content://media/picked/1")
        assertTrue(shadowOf(view).webChromeClient.onShowFileChooser(view, callback, Params()))
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(X5WebChromeClient.FILE_CHOOSER_RESULT_CODE_5, chooser.requestCode)
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(picked))
        // Exactly one answer so far, holding exactly the one picked Uri.
        assertEquals(picked, answers.single()!!.single())

        shadowOf(view).webChromeClient.onShowFileChooser(view, callback, Params())
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent,
            Activity.RESULT_CANCELED, null)
        // The cancel is the second answer, and it is null rather than an empty array.
        assertNull(answers[1])
    }

    @Test
    fun inputBarSendsTextAndBackHidesItFirst() {
        val activity = openMallPage().get()
        pageCalls(activity, "showInputView")
        val send = activity.findViewById<View>(R.id.send_button)
        // Sending stays disabled while the input is empty; setting text enables it.
        assertFalse(send.isEnabled)
        activity.findViewById<EditText>(R.id.editInput).setText("hello")
        send.performClick()
        // The send is delivered through posted work, so the looper must idle before pageGot sees
        // "onInputViewSend".
        ShadowLooper.idleMainLooper()
        assertEquals("onInputViewSend", pageGot(activity)["handlerName"].asString)
        assertEquals("hello", pageGot(activity)["data"].asString)

        // The keyboard opens and closes by itself (the system's back key): the bar's mask goes with it.
        pageCalls(activity, "showInputView")
        val decor = activity.window.decorView
        // Halves the default display's height and then restores it, dispatching a global layout
        // after each change. A layout listener therefore sees the keyboard appear and then go
        // away.
        for (height in listOf(decor.height / 2, decor.height)) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height)
            decor.viewTreeObserver.dispatchOnGlobalLayout()
        }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.panelMask).visibility)

        pageCalls(activity, "showInputView")
        // The first back only hides the open input bar and leaves the activity running; the second
        // back finishes it.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertFalse(activity.findViewById<View>(R.id.editInput).isShown)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun reminderIsAddedOnceAndNeedsPermission() {
        // Registers the test CalendarProvider under the "com.android.calendar" authority, so
        // reminder writes and duplicate checks land in it.
        Robolectric.setupContentProvider(CalendarProvider::class.java, "com.android.calendar")
        // The reminder ends 3,600,000 ms, one hour, after it begins.
        val reminder = """{"roomId":"r1","roomName":"Room","title":"Live at nine","description":"d",
            "beginTimeMillis":1893456000000,"endTimeMillis":1893459600000}"""
        val activity = openMallPage().get()
        val permissions = arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        pageCalls(activity, "addReminders", reminder, "cb1")
        // Answers the permission request (request code 100) with -1,
        // PackageManager.PERMISSION_DENIED, for both permissions. Callback "cb1" then gets no
        // reply carrying a responseId.
        activity.onRequestPermissionsResult(100, permissions, intArrayOf(-1, -1))
        assertFalse(pageGot(activity).has("responseId"))

        // With both permissions granted, the next call goes straight to the provider without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        pageCalls(activity, "addReminders", reminder, "cb2")
        ShadowLooper.idleMainLooper()
        // The first add replies "true" and shows the success toast.
        assertEquals("true", pageGot(activity)["responseData"].asString)
        assertEquals("加入日历提醒成功", ShadowToast.getTextOfLatestToast())
        // The same reminder again is found in the provider, so it replies "false" and shows the
        // already-exists toast instead.
        pageCalls(activity, "addReminders", reminder, "cb3")
        ShadowLooper.idleMainLooper()
        assertEquals("false", pageGot(activity)["responseData"].asString)
        assertEquals("日历提醒已存在，请勿重复添加", ShadowToast.getTextOfLatestToast())
    }
}
