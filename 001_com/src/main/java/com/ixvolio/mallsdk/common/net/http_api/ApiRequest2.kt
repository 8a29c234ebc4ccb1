/*
 * Builds and sends one JSON API call over OkHttp, either as a GET with query parameters or as a
 * POST with a JSON body, and reports the outcome to an ApiCallback. Callers chain host, path,
 * addHeader, addParam, silence and withoutToken on one instance, then call get or post, which adds
 * the token headers, builds the request from the shared requestBuilder and enqueues it. Replies
 * are handled on the OkHttp thread. An HTTP 200 body is parsed by Gson into the caller's class,
 * and a body code of 200 goes to onResponse. Other codes get a toast, possibly a logout, and then
 * onInvalidResponse. Transport and parsing errors go to onFailure. Toasts always go through
 * runOnMainDispatch and are skipped when silence is set.
 */
package com.ixvolio.mallsdk.common.net.http_api

import android.util.Log
import com.google.gson.Gson
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.common.net.HostUtils
import com.ixvolio.mallsdk.common.utils.runOnMainDispatch
import com.ixvolio.mallsdk.common.utils.showToast
import com.ixvolio.mallsdk.service.EventService
import com.ixvolio.mallsdk.service.ServiceFactory
import java.io.IOException
import java.io.InterruptedIOException
import java.net.HttpURLConnection
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class ApiRequest2 {

    companion object {
        const val TAG = "ApiRequest2"
    }

    /**
     * Null until host() is called, and getHost then falls back to HostUtils.API_SHOP_HOST.
     */
    private var host: String? = null
    private var path = ""
    /**
     * Every addHeader call and both get and post use this one builder, so headers accumulate on
     * it; the Content-Type header is added once in init.
     */
    private var requestBuilder: Request.Builder

    /**
     * Being a HashMap, query parameters and JSON keys come out in no guaranteed order, and a later
     * addParam with the same key replaces the earlier value.
     */
    private val params = HashMap<String, Any>()
    private val okHttpClient = OkHttpClient()
    private val contentType = MediaType.parse("application/json;charset=UTF-8")
    /**
     * Read by the nested toast helpers each time a toast is about to show.
     */
    internal var silence = false
    private var withToken = true

    init {
        requestBuilder = Request.Builder()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
    }

    private fun getHost() = host ?: HostUtils.API_SHOP_HOST

    fun host(host: String): ApiRequest2 {
        this.host = host
        return this
    }

    fun path(path: String): ApiRequest2 {
        this.path = path
        return this
    }

    fun addHeader(name: String, value: String): ApiRequest2 {
        requestBuilder.addHeader(name, value)
        return this
    }

    fun addParam(key: String, value: Any): ApiRequest2 {
        this.params[key] = value
        return this
    }

    fun silence(): ApiRequest2 {
        this.silence = true
        return this
    }

    fun withoutToken(): ApiRequest2 {
        this.withToken = false
        return this
    }

    /**
     * Plain string join with no slash handling, so host and path together must supply exactly one
     * slash, e.g. host "H" and path "/list" give "H/list".
     */
    private fun url() = getHost() + path

    internal val gsonInstance = Gson()

    fun <T : BaseApiResponse> get(callback: ApiCallback<T>? = null, clazz: Class<T>) {
        // An unparseable URL ends the call silently: no request is sent and no callback method
        // runs.
        val url = HttpUrl.parse(url()) ?: return
        val urlBuilder = url.newBuilder()
        if (params.size > 0) {
            // Each value becomes a query parameter through toString(), e.g. addParam("page", 2)
            // appends page=2, which OkHttp percent-encodes as needed.
            for (entry in params) {
                urlBuilder.addQueryParameter(entry.key, entry.value.toString())
            }
        }
        // If the account service returns null, the request still goes out without auth headers;
        // GET sends the token under two header names.
        if (withToken) {
            val token = ServiceFactory.accountService.getToken()
            if (token != null) {
                addHeader("token", token)
                addHeader("X-App-Token", token)
            }
        }
        val request = requestBuilder.url(urlBuilder.build().url()).get().build()
        okHttpClient.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("ApiCallback", "request(" + call.request().url() + ") exception: " + e)
                runOnMainDispatch {
                    // A timeout is recognised only as an InterruptedIOException whose message is
                    // exactly "timeout"; any other IOException gets the generic error toast.
                    if (e is InterruptedIOException && e.message == "timeout") {
                        toast("${callback?.desc()}超时")
                    } else {
                        toast("${callback?.desc()}异常")
                    }
                }
                // Runs on the OkHttp callback thread right away, without waiting for the toast
                // posted above.
                callback?.onFailure(call, e)
            }

            override fun onResponse(call: Call, response: Response) {
                // A non-200 HTTP status is reported as a failure.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        // A missing body throws here. The catch below reports it as a failure.
                        val jsonString = response.body()?.source()?.readByteArray()!!.toString(Charsets.UTF_8)
                        Log.d(TAG, jsonString)
                        // Gson maps JSON keys to clazz's fields by name, or by @SerializedName as
                        // declared on BaseApiResponse.
                        val apiResponse: T = gsonInstance.fromJson(jsonString, clazz)
                        // Success here means a body code of 200, not the 0 that
                        // BaseApiResponse.success() checks for.
                        if (apiResponse.code == 200) {
                            // Invoked on the OkHttp thread. Any exception it throws is caught below
                            // and reported as a failure.
                            callback?.onResponse(apiResponse)
                        } else {
                            val code = apiResponse.code
                            val msg = apiResponse.msg
                            val subMsg = apiResponse.subMsg
                            Log.e("ApiCallback", "request(${call.request().url()}) invalid: $code, $msg, $subMsg")
                            runOnMainDispatch {
                                when (code) {
                                    // Codes 20, 21 and 24 show a fixed re-login message and log
                                    // the user out, while 22 shows the server's msg and also logs
                                    // out.
                                    API_CODE_EXPIRED_TOKEN,
                                    API_CODE_KICKED,
                                    API_CODE_INVALID_TOKEN -> {
                                        toast("登录过期，请重新登录")
                                        EventService.logout()
                                    }
                                    API_CODE_FREEZE_ACCOUNT -> {
                                        toast(msg)
                                        EventService.logout()
                                    }
                                    else -> {
                                        // Debug builds append the code, e.g. desc "Load", msg
                                        // "busy" and code 500 give "Load：busy\ncode:500".
                                        val text = if (MallContext.isDebug) {
                                            "${callback?.desc()}：${msg}\ncode:${code}"
                                        } else {
                                            "${callback?.desc()}：${msg}"
                                        }
                                        toast(text)
                                    }
                                }
                            }
                            // Called on the OkHttp thread, regardless of the toast and logout
                            // posted to the main dispatcher.
                            callback?.onInvalidResponse(call, code, msg, subMsg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Non-IO exceptions such as Gson parse errors are wrapped, so the same
                        // onFailure path both toasts and notifies the callback.
                        onFailure(call, e as? IOException ?: IOException(e))
                    }
                } else {
                    // The body is never read on this path, so closing the response releases its
                    // connection; the message carries the status, e.g. "HTTP 500".
                    response.close()
                    onFailure(call, IOException("HTTP ${response.code()}"))
                }
            }

            private fun toast(msg: String) {
                if (silence) return

                showToast(msg = msg)
            }
        })
    }

    /**
     * Handles replies exactly as get does, but sends params as a JSON body to the URL string and
     * adds only the "token" header.
     */
    fun <T : BaseApiResponse> post(callback: ApiCallback<T>? = null, clazz: Class<T>) {
        val url = getHost() + path
        // Gson turns the map into a JSON object, e.g. {"page":2} after addParam("page", 2).
        val json = gsonInstance.toJson(params)
        val body = RequestBody.create(contentType, json)
        if (withToken) {
            val token = ServiceFactory.accountService.getToken()
            if (token != null) {
                addHeader("token", token)
            }
        }
        // OkHttp's url(String) throws for a malformed URL, and here it does so on the caller's
        // thread.
        val request = requestBuilder.url(url).post(body).build()
        okHttpClient.newCall(request).enqueue(object : okhttp3.Callback{
            override fun onFailure(call: Call, e: IOException) {
                Log.e("ApiCallback", "request(" + call.request().url() + ") exception: " + e)
                runOnMainDispatch {
                    if (e is InterruptedIOException && e.message == "timeout") {
                        toast("${callback?.desc()}超时")
                    } else {
                        toast("${callback?.desc()}异常")
                    }
                }
                callback?.onFailure(call, e)
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        val jsonString = response.body()?.source()?.readByteArray()!!.toString(Charsets.UTF_8)
                        Log.d(TAG, jsonString)
                        val apiResponse: T = gsonInstance.fromJson(jsonString, clazz)
                        if (apiResponse.code == 200) {
                            callback?.onResponse(apiResponse)
                        } else {
                            val code = apiResponse.code
                            val msg = apiResponse.msg
                            val subMsg = apiResponse.subMsg
                            Log.e(
                                "ApiCallback",
                                "request(${call.request().url()}) invalid: $code, $msg, $subMsg"
                            )
                            runOnMainDispatch {
                                when (code) {
                                    API_CODE_EXPIRED_TOKEN,
                                    API_CODE_KICKED,
                                    API_CODE_INVALID_TOKEN -> {
                                        toast("登录过期，请重新登录")
                                        EventService.logout()
                                    }
                                    API_CODE_FREEZE_ACCOUNT -> {
                                        toast(msg)
                                        EventService.logout()
                                    }
                                    else -> {
                                        val text = if (MallContext.isDebug) {
                                            "${callback?.desc()}：${msg}\ncode:${code}"
                                        } else {
                                            "${callback?.desc()}：${msg}"
                                        }
                                        toast(text)
                                    }
                                }
                            }
                            callback?.onInvalidResponse(call, code, msg, subMsg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onFailure(call, e as? IOException ?: IOException(e))
                    }
                } else {
                    response.close()
                    onFailure(call, IOException("HTTP ${response.code()}"))
                }
            }

            private fun toast(msg: String) {
                if (silence) return

                showToast(msg = msg)
            }
        })
    }

}
