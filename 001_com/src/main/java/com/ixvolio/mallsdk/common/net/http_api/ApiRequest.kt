/*
 * Builds an HTTP request step by step through chained setters, then sends it with OkHttp as a GET
 * query or as a POST or PUT form body, either enqueued or on the calling thread. The chosen verb
 * builds headers and URL in generateRequestBuilder, and executeRequest wraps the caller's
 * ApiCallback in an OkHttp Callback. That callback rewrites resource hosts in the body, parses it
 * with Gson into the requested class, and passes the result to ApiCallbackAdapter. The adapter
 * splits success from error codes, shows toasts and may trigger logout. The builder's fields are
 * mutable and read again when the response arrives.
 */
package com.ixvolio.mallsdk.common.net.http_api

import android.util.Log

import com.google.gson.Gson
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.common.net.HostUtils
import com.ixvolio.mallsdk.common.net.HttpFacade
import com.ixvolio.mallsdk.common.utils.runOnMainDispatch
import com.ixvolio.mallsdk.common.utils.showToast
import com.ixvolio.mallsdk.service.EventService
import com.ixvolio.mallsdk.service.ServiceFactory

import java.io.IOException
import java.io.InterruptedIOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response

/**
 * One instance describes one request, and setters return this so calls can chain; set everything
 * before calling get, post or PUT, since the callbacks read postToUI, scope and silence only when
 * the response arrives.
 */
class ApiRequest {

    companion object {
        private const val TAG = "ApiRequest"
        private val gson = Gson()
    }

    private val params = HashMap<String, Any>()
    private var path = ""
    private var withToken = true
    private var postToUI = true
    /**
     * Results are launched on this scope with Dispatchers.Main when postToUI is set, so if the
     * scope is cancelled the launched delivery does not run.
     */
    private var scope: CoroutineScope = GlobalScope

    private var host: String? = null
    /**
     * Falls back to HostUtils.API_LIVE_HOST when no host was set.
     */
    @Suppress("LocalVariableName")
    private val _host: String
        get() = host ?: HostUtils.API_LIVE_HOST
    /**
     * Host and path are joined with no separator, so one of them must carry the slash; if the
     * result is not a valid URL the request is not sent.
     */
    private val url: String
        get() = _host + path

    /**
     * 设置目标服务host
     */
    fun host(host: String) = this.apply {
        this.host = host
    }

    /**
     * 直接在请求线程返回，不回到主线程
     */
    fun notPostToUI() = this.apply {
        postToUI = false
    }

    /**
     * 不携带token（不登录）
     */
    fun withoutToken() = this.apply {
        withToken = false
    }

    /**
     * 设置请求接口地址
     */
    fun path(path: String) = this.apply {
        this.path = path
    }

    fun coroutineScope(scope: CoroutineScope) = this.apply {
        this.scope = scope
    }

    /**
     * 添加请求参数
     */
    fun addParam(key: String, value: Any) = this.apply {
        params[key] = value
    }

    fun silence() = this.apply {
        silence = true
    }

    fun get() = get(false)

    /**
     * 同步执行的话会导致线程阻塞
     */
    fun get(block: Boolean) = get<BaseApiResponse>(null, null, block)

    fun <T : BaseApiResponse> get(
        callback: ApiCallback<T>? = null,
        clazz: Class<T>? = null,
        block: Boolean = false
    ): Boolean {
        // Returns false without calling any callback when the URL does not parse or a token is
        // required but no account info exists.
        val builder = generateRequestBuilder(true) ?: return false
        executeRequest(builder, callback, clazz, block)
        return true
    }

    fun <T : BaseApiResponse> get(clazz: Class<T>, onResponse: (T) -> Unit) =
        get(clazz, false, onResponse)

    /**
     * @param block 是否阻塞
     */
    fun <T : BaseApiResponse> get(clazz: Class<T>, block: Boolean, onResponse: (T) -> Unit) =
        get(ApiCallbackFactory.get(onResponse), clazz, block)

    /**
     * Only clazz and block of Parameters are read here; the rest goes to ApiCallbackFactory.get.
     */
    fun <T : BaseApiResponse> get(param: Parameters<T>, onResponse: (T) -> Unit) =
        get(ApiCallbackFactory.get(param, onResponse), param.clazz, param.block)

    fun post() = post(false)

    fun post(block: Boolean) = post<BaseApiResponse>(null, null, block)

    fun <T : BaseApiResponse> post(
        callback: ApiCallback<T>? = null,
        clazz: Class<T>? = null,
        block: Boolean = false
    ) = postOrPut(callback, clazz, block, true)

    fun <T : BaseApiResponse> post(clazz: Class<T>, onResponse: (T) -> Unit) =
        post(clazz, false, onResponse)

    fun <T : BaseApiResponse> post(clazz: Class<T>, block: Boolean, onResponse: (T) -> Unit) =
        post(ApiCallbackFactory.get(onResponse), clazz, block)

    fun <T : BaseApiResponse> post(param: Parameters<T>, onResponse: (T) -> Unit) =
        post(ApiCallbackFactory.get(param, onResponse), param.clazz, param.block)

    fun PUT() = PUT(false)

    fun PUT(block: Boolean) = PUT<BaseApiResponse>(null, null, block)

    fun <T : BaseApiResponse> PUT(
        callback: ApiCallback<T>? = null,
        clazz: Class<T>? = null,
        block: Boolean = false
    ) = postOrPut(callback, clazz, block, false)

    fun <T : BaseApiResponse> PUT(clazz: Class<T>, onResponse: (T) -> Unit) =
        PUT(clazz, false, onResponse)

    fun <T : BaseApiResponse> PUT(clazz: Class<T>, block: Boolean, onResponse: (T) -> Unit) =
        PUT(ApiCallbackFactory.get(onResponse), clazz, block)

    fun <T : BaseApiResponse> PUT(param: Parameters<T>, onResponse: (T) -> Unit) =
        PUT(ApiCallbackFactory.get(param, onResponse), param.clazz, param.block)

    private fun <T : BaseApiResponse> postOrPut(
        callback: ApiCallback<T>?,
        clazz: Class<T>?,
        block: Boolean,
        post: Boolean
    ): Boolean {
        val builder = generateRequestBuilder(false) ?: return false

        val formBodyBuilder = FormBody.Builder()
        params.forEach {
            // Every value is sent as its toString text, and field order follows HashMap iteration,
            // not the order the params were added.
            formBodyBuilder.add(it.key, it.value.toString())
        }
        if (post) builder.post(formBodyBuilder.build())
        else builder.put(formBodyBuilder.build())

        executeRequest(builder, callback, clazz, block)
        return true
    }

    private fun <T : BaseApiResponse> executeRequest(
        builder: Request.Builder,
        callback: ApiCallback<T>?,
        clazz: Class<T>?,
        block: Boolean
    ) {
        val call = HttpFacade.getDefaultClient().newCall(builder.build())
        // The caller's callback is used only when both callback and clazz are given; otherwise the
        // response is parsed as BaseApiResponse and sent to defaultApiCallback.
        val okCallback =
            if (callback != null && clazz != null) generateCallback(callback, clazz)
            else generateCallback(defaultApiCallback, BaseApiResponse::class.java)
        realExecuteRequest(call, okCallback, block)
    }

    private fun realExecuteRequest(call: Call, callback: Callback, block: Boolean) {
        Log.v(TAG, "request: ${call.request()} with $params")
        if (!block) call.enqueue(callback)
        else {
            // Delivery stays on this thread, so the caller gets the result before this method
            // returns; this also changes postToUI for any later use of this builder.
            postToUI = false
            try {
                val response = call.execute()
                callback.onResponse(call, response)
            } catch (e: IOException) {
                // Only IOException is routed to onFailure here; other exceptions from execute
                // propagate to the caller.
                callback.onFailure(call, e)
            }
        }
    }

    /**
     * 若为get请求则默认参数放到url中
     */
    private fun generateRequestBuilder(get: Boolean): Request.Builder? {
        val url = HttpUrl.parse(this.url)
        url ?: return null
        val builder = Request.Builder()
        if (withToken) {
            val info = ServiceFactory.accountService.getAccountInfo()
            if (info == null) {
                Log.e(TAG, "no token info for ${this.url}")
                return null
            }
            builder.addHeader("X-App-Uid", info.uid.toString())
            builder.addHeader("X-App-Token", info.token)
        }
        builder.addHeader("X-Appid", "10004")
        builder.addHeader("X-Client-Type", "4")
        // For GET each param becomes a query parameter, for example path "/a" with page=2 becomes
        // "/a?page=2"; for POST and PUT the plain URL is used and postOrPut adds the body.
        if (get && params.size > 0) {
            val urlBuilder = url.newBuilder()
            params.forEach {
                urlBuilder.addQueryParameter(it.key, it.value.toString())
            }
            builder.url(urlBuilder.build().url())
        } else builder.url(url.url())
        return builder
    }

    private fun <T : BaseApiResponse> generateCallback(
        callback: ApiCallback<T>, clazz: Class<T>
    ) = ApiCallbackAdapter(callback).let { adapter ->
        object : Callback {
            override fun onResponse(call: Call, response: Response) {
                try {
                    // 替换响应中资源链接的旧域名
                    val data =
                        response.body()?.string()?.replace("(?<=https://(img|file|video1)\\.)legacy-mall(?=\\.example)".toRegex(), "mall-cdn")
                    Log.v(TAG, "${call.request().url()}: $data")
                    val resp = gson.fromJson(data, clazz)
                    if (postToUI) scope.launch(Dispatchers.Main) {
                        adapter.onResponse(call, resp)
                    } else adapter.onResponse(call, resp)
                } catch (e: Exception) {
                    if (postToUI) scope.launch(Dispatchers.Main) {
                        adapter.onFailure(call, e)
                    }
                    else adapter.onFailure(call, e)
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                if (postToUI) scope.launch(Dispatchers.Main) { adapter.onFailure(call, e) }
                else adapter.onFailure(call, e)
            }
        }
    }

    data class Parameters<T : BaseApiResponse>(
        val clazz: Class<T>? = null,
        val block: Boolean = false,
        val desc: String = "网络请求",
        val onTimeout: (() -> Unit)? = null,
        val onFailed: (() -> Unit)? = null
    )

    /**
     * Declared inner so toast can read the outer request's silence flag.
     */
    internal inner class ApiCallbackAdapter<T : BaseApiResponse> constructor(
        private val callback: ApiCallback<T>
    ) {

        fun onResponse(call: Call, resp: T) {
            // Any code other than API_CODE_SUCCESS counts as invalid, even when the HTTP exchange
            // itself succeeded.
            if (resp.code == API_CODE_SUCCESS) callback.onResponse(resp)
            else {
                val code = resp.code
                val msg = resp.msg
                val subMsg = resp.subMsg
                Log.e(
                    "ApiCallback",
                    "request(${call.request().url()}) invalid: $code, $msg, $subMsg"
                )
                runOnMainDispatch {
                    when (code) {
                        // These three codes show a fixed session-expired message and log out; a
                        // frozen account shows the server's msg instead.
                        API_CODE_EXPIRED_TOKEN, API_CODE_KICKED, API_CODE_INVALID_TOKEN -> {
                            toast("登录过期，请重新登录")
                            EventService.logout()
                        }
                        API_CODE_FREEZE_ACCOUNT -> {
                            toast(msg)
                            EventService.logout()
                        }
                        else -> {
                            // In debug builds the numeric code is added, for example "desc:
                            // msg\nsubMsg\ncode:500".
                            toast(
                                if (MallContext.isDebug)
                                    "${callback.desc()}：$msg\n$subMsg" + "\ncode:$code"
                                else "${callback.desc()}：$msg\n$subMsg"
                            )
                        }
                    }
                }
                // Runs on the current thread right after the toast is scheduled, so it does not
                // wait for the toast or the logout to happen.
                callback.onInvalidResponse(call, code, msg, subMsg)
            }
        }

        fun toast(msg: String) {
            // Silence suppresses toasts only; logout and the callback hooks still run.
            if (silence) return
            showToast(msg = msg)
        }

        fun onFailure(call: Call, e: Exception) {
            Log.e("ApiCallback", "request(${call.request().url()}) exception: $e")
            runOnMainDispatch {
                // Only an InterruptedIOException whose message is exactly "timeout" counts as a
                // timeout; any other interruption is reported as a general failure.
                if (e is InterruptedIOException && e.message == "timeout") {
                    toast("${callback.desc()}超时")
                } else {
                    toast("${callback.desc()}异常")
                }
            }
            // A timeout goes to the callback's timeout hook, anything else to its failure hook.
            if (e is InterruptedIOException && e.message == "timeout") callback.onTimeout()
            else callback.onFailure(call, e)
        }

    }

    /**
     * Set by silence(); read by ApiCallbackAdapter.toast when a result or failure is delivered.
     */
    private var silence = false
}
