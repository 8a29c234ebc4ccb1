package com.ixvolio.mallsdk.mall

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.webview.view.X5WebView
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** The mall page as a test drives it: opened from a host screen, its page's calls sent as the bridge's URLs. */
const val pageUrl = "http://127.0.0.1/#/pages/index?from=test"

/** Opens the page as a host screen does; the controller stops after start when [resume] is false. */
fun openMallPage(url: String = pageUrl, headers: Map<String, String>? = null, resume: Boolean = true):
        ActivityController<MallActivity> {
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    MallActivity.startActivity(host, url, additionalHttpHeaders = headers)
    // The host's next started intent is the one startActivity just sent, so the built MallActivity
    // gets the same url and headers.
    val controller = Robolectric.buildActivity(MallActivity::class.java, shadowOf(host).nextStartedActivity)
        .create().start()
    // Runs main-thread work posted during create and start before the test goes on or resumes.
    ShadowLooper.idleMainLooper()
    if (resume) controller.resume().visible()
    return controller
}

fun systemView(activity: Activity) = activity.findViewById<X5WebView>(R.id.web_view).view as WebView

fun pageCalls(activity: Activity, handler: String, data: String? = null, callbackId: String? = null) {
    val message = JsonObject()
    message.addProperty("handlerName", handler)
    message.addProperty("data", data)
    message.addProperty("callbackId", callbackId)
    val view = systemView(activity)
    assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view,
        "mallbridge://message/" + Uri.encode(message.toString())))
    ShadowLooper.idleMainLooper()
}

/** The last message native sent the page. */
fun pageGot(activity: Activity): JsonObject {
    val url = shadowOf(systemView(activity)).lastLoadedUrl
    // Keeps the text between the first '(' and the last ");" of the loaded URL, so the URL must
    // hold one call with a single JSON argument; without ");" the end index is -1 and substring
    // throws.
    return JsonParser.parseString(url.substring(url.indexOf('(') + 1, url.lastIndexOf(");"))).asJsonObject
}
