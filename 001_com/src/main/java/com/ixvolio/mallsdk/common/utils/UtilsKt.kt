/*
 * Top-level Android helpers: moving work between the main thread and background coroutines,
 * posting EventBus events, checking strings by length, formatting numbers and times, changing View
 * visibility and size, converting dp and sp, and reaching the clipboard and package manager.
 * runOnMainDispatch is the core dispatcher, and runOnUiThread and postEvent both go through it:
 * the action runs inline when the caller is already on the main looper and is launched on
 * Dispatchers.Main otherwise. The Handler-based helpers post in every case. The coroutine helpers
 * default to GlobalScope, so their work is not tied to any lifecycle.
 */
package com.ixvolio.mallsdk.common.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.google.gson.Gson
import com.ixvolio.mallsdk.common.MallContext

import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

fun runOnMainDispatch(action: () -> Unit) {
    runOnMainDispatch(GlobalScope, action)
}

/**
 * On the main thread the action finishes before this returns. From any other thread it is only
 * queued, so the caller cannot rely on it having run, and it will not start if the scope is
 * already cancelled.
 */
fun runOnMainDispatch(scope: CoroutineScope, action: () -> Unit) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
        scope.launch(Dispatchers.Main) { action.invoke() }
    } else {
        action.invoke()
    }
}

fun runOnUiThread(runnable: Runnable) {
    runOnUiThread(runnable, GlobalScope)
}

fun runOnUiThread(runnable: Runnable, scope: CoroutineScope) {
    runOnMainDispatch(scope) {
        runnable.run()
    }
}

/**
 * 在主线程中执行代码
 */
fun postMainExecute(action: () -> Unit) {
    // Unlike runOnMainDispatch, this posts even when called from the main thread, so the action
    // runs only after the current message has finished.
    Handler(Looper.getMainLooper()).post(action)
}

/**
 * EventBus,在主线程发送 Event
 *
 * @param msg 消息体
 */
fun <T> postEvent(msg: T) {
    // When called on the main thread the event is posted synchronously; from other threads
    // delivery starts later on Dispatchers.Main.
    runOnMainDispatch {
        EventBus.getDefault().post(msg)
    }
}

fun postDelayMainExecute(
    delay: Long,
    action: () -> Unit
) {
    Handler(Looper.getMainLooper()).postDelayed(action, delay)
}

/**
 * 在指定线程中执行代码并在主线程返回结果
 */
fun <T> threadExecuteSuspendAndUICallback(
    scope: CoroutineScope = GlobalScope,
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    block: suspend () -> T,
    callback: (T) -> Unit
) {
    // The result of block is handed to a second launch on the same scope, so cancelling the scope
    // in between drops the callback. If block throws, the callback never runs and the exception
    // goes to the scope's handler.
    scope.launch(dispatcher) {
        val rt = block()
        scope.launch(Dispatchers.Main) {
            callback.invoke(rt)
        }
    }
}

/**
 * 在指定线程中执行代码并在主线程返回结果
 */
fun <T> threadExecuteAndUICallback(
    scope: CoroutineScope = GlobalScope,
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    block: () -> T,
    callback: (T) -> Unit
) {
    // Same flow as the suspend variant, but block is a plain function that occupies a dispatcher
    // thread while it runs.
    scope.launch(dispatcher) {
        val rt = block()
        scope.launch(Dispatchers.Main) {
            callback.invoke(rt)
        }
    }
}

/**
 * 在指定线程中执行代码
 */
fun threadExecute(
    scope: CoroutineScope = GlobalScope,
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    block: () -> Unit
) {
    scope.launch(dispatcher) {
        block()
    }
}

/**
 * String转换long
 */
fun toLongUid(uid: String?): Long {
    var result = 0L
    try {
        // Null yields 0, and a non-numeric or out-of-range string such as "12a" throws and also
        // yields 0, so 0 cannot tell a real zero from bad input.
        result = uid?.toLong() ?: 0
    } catch (e: Throwable) {
    }
    return result
}

/**
 * The default context is read at call time and throws if MallContext.getContext() is null.
 */
fun showToast(context: Context = MallContext.getContext()!!, msg: String, long: Boolean = false) {
    // The toast is created and shown on the main thread from the application context, and the text
    // is set after construction. The caller's context is read eagerly when the default is used.
    postMainExecute {
        Toast.makeText(
            context.applicationContext,
            "",
            if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        ).apply {
            setText(msg)
            show()
        }
    }
}

/**
 * Bytes are filled lowest first: 0x01020304 gives [04,03,02,01], and reversing gives [01,02,03,04]
 * when bigEnd is true. Exactly four shifts run, so the sign bits that shr carries in never matter.
 */
fun getBytesFromInt(number: Int, bigEnd: Boolean = true): ByteArray {
    val rt = ByteArray(4)
    var cache = number
    for (i in rt.indices) {
        rt[i] = (cache and 0xFF).toByte()
        cache = cache.shr(8)
    }
    if (bigEnd) {
        rt.reverse()
    }
    return rt
}

/**
 * Appends a fixed fraction, so 5 gives "5.00" and -5 gives "-5.00".
 */
fun Int.coinsFormat() = "${this}.00"

/**
 * 验证手机号
 *
 * @param phone String?
 * @return Boolean
 */
fun String?.validPhoneNumber(): Boolean {
    val phone = this
    // Only the length decides: any 11-character string returns true, and null or empty returns
    // false.
    if (!TextUtils.isEmpty(phone)) {
        phone?.let {
            return it.length == 11
        }
    }
    return false
}

/**
 * 验证韩国手机号
 *
 * @param phone String?
 * @return Boolean
 */
fun String?.validPhoneNumberForKorea(): Boolean {
    val phone = this
    if (!TextUtils.isEmpty(phone)) {
        phone?.let {
            // Length is the only test here as well, at 10 characters.
            return it.length == 10 // 10规定手机号长度为十位
        }
    }
    return false
}


/**
 * 验证码或用户密码长度
 */
fun String?.validVerificationCode() = !TextUtils.isEmpty(this) && this?.length ?: 0 >= 3 //验证码长度至少3位


fun displayView(view: View, show: Boolean = true) {
    if (show) view.showView() else view.hideView()
}

fun View.showView() {
    visibility = View.VISIBLE
}

fun View.hideView() {
    visibility = View.GONE
}

fun View.isViewVisible() = visibility == View.VISIBLE

fun View.visible(){ //显示
    visibility = View.VISIBLE
}

fun View.invisible(){ //占位隐藏
    visibility = View.INVISIBLE
}

fun View.gone(){
    visibility = View.GONE
}

@JvmName("visibleView")
fun visible(view: View) = view.visible()

@JvmName("goneView")
fun gone(view: View) = view.gone()

/**
 * INVISIBLE keeps the view's layout space, whereas showIfOrGone below collapses it with GONE.
 */
fun View.showIfOrInvisible(show: Boolean) = if (show) visible() else invisible()

fun View.showIfOrGone(show: Boolean) = if (show) visible() else gone()

/**
 * Gson's output already has braces, so the result looks like "User{{"id":1}}". A null argument
 * gives the literal "null".
 */
fun objectString(obj: Any?) = obj?.let {
    "${it.javaClass.simpleName}{${Gson().toJson(it)}}"
} ?: "null"

/**
 * The 0.5 is added without truncation, so at density 2.0, 10.dpF is 20.5 and not 20.
 */
val Int.dpF: Float
    get() = this * Resources.getSystem().displayMetrics.density + 0.5f

/**
 * Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 3.dp is 4.5 + 0.5 = 5.
 * The system display metrics are used, not an app context.
 */
val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

val Int.sp: Float
    get() = this * Resources.getSystem().displayMetrics.scaledDensity + 0.5f

val Int.spI: Int
    get() = (this * Resources.getSystem().displayMetrics.scaledDensity + 0.5f).toInt()

/**
 * 替换域名
 */
fun replaceDomain(url: String): String = url.replace("old-mall.example", "new-mall.example")

/**
 * 设置view的params
 * @param view
 * @param l left
 * @param t top
 * @param r right
 * @param b bottom
 */
fun setMargins(view: View?, l: Int, t: Int, r: Int, b: Int) {
    // A view whose params are not MarginLayoutParams is left untouched without any error.
    view?.let {
        if (it.layoutParams is ViewGroup.MarginLayoutParams) { //只有当前的view所在的layout与ViewGroup.MarginLayoutParams类或其子类有继承关系的，才可以进行修改参数
            val p = it.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(l, t, r, b)
            it.requestLayout()
        }
    }
}

/**
 * 10000 + 12500 万
 */
fun Int.countFormatTenThousand() = if (this >= 10000) DecimalFormat("##0.##").format(this.toDouble() / 10000.toDouble()) + '万' else this.toString()

/**
 * 1000 + 3880 千
 */
fun Int.countFormatThousand() = if (this >= 1000) DecimalFormat("##0.##").format(this.toDouble() / 1000.toDouble()) + '千' else this.toString()

/**
 * 10000 + 11200 w
 */
fun Int.countFormatTenThousandW() = if (this >= 10000) DecimalFormat("##0.##").format(this.toDouble() / 10000.toDouble()) + 'W' else this.toString()

/**
 * 1000 + 1998 K
 */
fun Int.countFormatThousandK() = if (this >= 1000) DecimalFormat("##0.##").format(this.toDouble() / 1000.toDouble()) + 'K' else this.toString()

/**
 * 获取view的高度
 */
fun getHeight(view: View?): Int {
    // Both specs are UNSPECIFIED, so the view reports the height it wants with no width limit; the
    // view is measured right away and a null view returns 0.
    view?.let {
        val w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        it.measure(w, h)
        return it.measuredHeight
    }
    return 0
}


/**
 * 设置view的高宽
 */
fun setViewLayoutParams(view: View?, width: Int, height: Int) {
    view?.let { v ->
        v.layoutParams.let {
            // Layout params are reassigned only when a size changes, which avoids a needless
            // layout pass.
            if (it.height != height || it.width != width) {
                it.height = height
                it.width = width
                v.layoutParams = it
            }
        }
    }
    
}

/**
 * 检测是否已安装apk
 */
fun isAppExist(context: Context, packageName: String): Boolean {
    var isExist = false
    if (!TextUtils.isEmpty(packageName)) {
        // Matching ignores case and stops at the first hit, and an empty name returns false
        // without querying.
        val installedPackages = context.packageManager.getInstalledPackages(0)
        for (packageInfo in installedPackages) {
            if (packageName.equals(packageInfo.packageName, ignoreCase = true)) {
                return true
            }
        }
    }
    return isExist
}

/**
 * 倒计时字符串，格式为 时:分:秒
 * @param mills 毫秒值
 */
fun countdownString(mills: Long): String {
    // Hours are not wrapped at 24. For example, 3,723,000 ms gives hours 1, minutes 62 - 60 = 2
    // and seconds 3723 % 60 = 3, so "01:02:03", and 90,000,000 ms gives "25:00:00".
    return String.format(
        "%02d:%02d:%02d",
        TimeUnit.MILLISECONDS.toHours(mills),
        TimeUnit.MILLISECONDS.toMinutes(mills) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mills)),
        (((mills / 1000) % 60))
    )
}


fun copyToClipboard(copyStr: String): Boolean {
    return try {
        // Returns false when there is no MallContext.getContext() or when the clipboard call throws.
        MallContext.getContext()?.let {
            val cm = it.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData = ClipData.newPlainText("Label", copyStr)
            cm.setPrimaryClip(mClipData)
            return true
        }
        return false
    } catch (e: Exception) {
        false
    }
}
