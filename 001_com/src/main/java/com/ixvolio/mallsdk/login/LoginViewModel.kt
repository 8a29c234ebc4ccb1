/*
 * Drives a phone-number login screen: the screen writes area code, phone number, image code and
 * SMS code into LiveData fields, and loginBtnEnable recomputes from three of them. refreshImgCode
 * must run first, because it stores the first Set-Cookie value of the image-code response in
 * loginSmsVerifyCode, which requestSmsCode then sends back as its cookie header. A successful SMS
 * request starts a 60-second countdown on a main-thread Handler, and verificationCodeBtnText shows
 * it. login or loginByUserCode then passes the response data to the account service and sets
 * loginSuccess to true.
 */
package com.ixvolio.mallsdk.login

import android.graphics.BitmapFactory
import android.os.Handler
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.ixvolio.mallsdk.common.net.Api
import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.net.http_api.ApiRequest2
import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse
import com.ixvolio.mallsdk.common.utils.postMainExecute
import com.ixvolio.mallsdk.common.utils.runOnMainDispatch
import com.ixvolio.mallsdk.common.utils.showToast
import com.ixvolio.mallsdk.common.utils.validPhoneNumber
import com.ixvolio.mallsdk.common.utils.validPhoneNumberForKorea
import com.ixvolio.mallsdk.common.utils.validVerificationCode
import com.ixvolio.mallsdk.service.ServiceFactory
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class LoginViewModel : ViewModel() {

    /**
     * Used only by refreshImgCode; the other requests go through ApiRequest2.
     */
    private val mOkHttpClient: OkHttpClient = OkHttpClient()
    val areaCode = MutableLiveData<String>()
    val phoneNumber = MutableLiveData<String>()
    val imgCode = MutableLiveData<String>()
    val smsCode = MutableLiveData<String>()

    /**
     * Each source recomputes the whole condition from current values, using the changed source's
     * new value directly, so any edit to phone, image code or SMS code can flip the button state.
     */
    val loginBtnEnable = MediatorLiveData<Boolean>().apply {
        addSource(phoneNumber) {
            value = isValidPhoneNumber() && imgCode.value.validVerificationCode() &&
                    smsCode.value.validVerificationCode()
        }
        addSource(imgCode) {
            value = isValidPhoneNumber() && it.validVerificationCode() &&
                    smsCode.value.validVerificationCode()
        }
        addSource(smsCode) {
            value = isValidPhoneNumber() && imgCode.value.validVerificationCode() &&
                    it.validVerificationCode()
        }
    }

    val loginSmsVerifyCode = MutableLiveData<String>()
    val loginSuccess = MutableLiveData<Boolean>()

    /**
     * Seconds left before another SMS code may be requested; 0 means no countdown is running.
     */
    private var restWaitingSeconds = 0;
    private val totalWaitingSeconds = 60
    /**
     * Assigned in init and re-posted by itself once per second while waitingNextVerificationCode
     * is true.
     */
    private lateinit var restWaitingCounter: Runnable
    private lateinit var handler: Handler
    private val waitingNextVerificationCode = MutableLiveData<Boolean>()

    init {
        // Handler() binds to the Looper of the constructing thread, so the ticks and their
        // LiveData setValue calls stay on that thread, expected to be the main thread.
        handler = Handler()
        areaCode.value = "86"
        restWaitingCounter = Runnable {
            setRestWaitingSeconds(restWaitingSeconds - 1)
            // The non-null assertion holds because init always sets the flag via
            // setRestWaitingSeconds(0) before any tick can run. Starting from 60, the 60th tick
            // reaches 0, the flag turns false and no further post is made.
            if (waitingNextVerificationCode.value!!) {
                handler.postDelayed(restWaitingCounter, 1000)
            }
        }
        setRestWaitingSeconds(0)
    }

    /**
     * Keeps the counter and the flag consistent: any non-zero value, including a negative one,
     * counts as waiting.
     */
    private fun setRestWaitingSeconds(value: Int) {
        restWaitingSeconds = value
        waitingNextVerificationCode.value = value != 0
    }

    private fun isValidPhoneNumber(): Boolean {
        var valid = false
        // Area code "82" selects validPhoneNumberForKorea; every other code, including the default
        // "86", uses validPhoneNumber.
        if (areaCode.value == "82") {
            valid = phoneNumber.value.validPhoneNumberForKorea()
        } else {
            valid = phoneNumber.value.validPhoneNumber()
        }
        return valid
    }

    /**
     * setValue notifies on every tick even when the flag stays true, so the label is rebuilt each
     * second, e.g. "59s" and then "58s".
     */
    val verificationCodeBtnText: LiveData<String> = Transformations.map(waitingNextVerificationCode) {
        if (it == true) "${restWaitingSeconds}s" else "获取验证码"
    }

    /**
     * Cancels any pending tick before resetting, so a stale tick cannot later decrement the
     * counter below zero.
     */
    fun stopWaitingCounter() {
        handler.removeCallbacks(restWaitingCounter)
        setRestWaitingSeconds(0)
    }

    fun setAreaCode(str: String) {
        // Removes only the first "+" literally, not as a regex, e.g. "+82" becomes "82".
        this.areaCode.value = str.replaceFirst("+", "", false)
    }

    fun setPhoneNumber(str: String) {
        this.phoneNumber.value = str
    }

    fun setImgCode(str: String) {
        this.imgCode.value = str
    }

    fun setSmsCode(str: String) {
        this.smsCode.value = str
    }

    fun refreshImgCode(view: ImageView) {
        // 获取图片验证码
        val request = Request.Builder()
            .addHeader("Content-Type", "application/json;charset=UTF-8")
            .url(Api.VERIFY_CODE_IMG)
            .get()
            .build()
        val call = mOkHttpClient.newCall(request)
        call.enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // OkHttp returns a list here, empty when the header is absent, and only the first
                // cookie is kept. postValue is used because this runs on an OkHttp worker thread.
                val cookie = response.headers("Set-Cookie")
                if (cookie != null && !cookie.isEmpty()) {
                    this@LoginViewModel.loginSmsVerifyCode.postValue(cookie[0])
                }
                val inputStream = response.body()?.byteStream()
                // The bitmap is decoded off the main thread; only the ImageView update is posted
                // to the main thread, after the response is closed.
                val bmp = BitmapFactory.decodeStream(inputStream)
                response.close()
                postMainExecute { view.setImageBitmap(bmp) }
            }

            override fun onFailure(call: Call, e: IOException) {
                showToast(msg = "获取验证码错误")
            }
        })
    }

    /**
     * The checks run in order: phone number, then image code, then an active countdown, which
     * silently ignores repeat taps within 60 seconds.
     */
    fun requestSmsCode() {
        if (!isValidPhoneNumber()) {
            showToast(msg = "无效的手机号")
            return
        }
        if (!imgCode.value.validVerificationCode()) {
            showToast(msg = "无效的手机验证码")
            return
        }
        if (waitingNextVerificationCode.value == true) {
            // 60秒内不再重复获取
            return
        }
        ApiRequest2().path("/shop-api/app/user/v1/sendCodeSms")
            .withoutToken()
            .addHeader("cookie", "${loginSmsVerifyCode.value}")
            .addParam("mobile", "${phoneNumber.value}")
            .addParam("verifyCode", "${imgCode.value}")
            .addParam("areaCode", "${areaCode.value}")
            .post(object : ApiCallback<BaseApiResponse> {
                override fun onResponse(response: BaseApiResponse) {
                    runOnMainDispatch {
                        showToast(msg = "短信验证码已发送")
                        // Runs on the main thread so that setValue and the Handler post happen on
                        // the Handler's thread; the first tick comes one second later.
                        setRestWaitingSeconds(totalWaitingSeconds)
                        handler.postDelayed(restWaitingCounter, 1000)
                    }

                }

                override fun onFailure(call: okhttp3.Call, e: Exception) {
                    super.onFailure(call, e)
                    runOnMainDispatch {
                        // Clears any countdown so the user can request a code again immediately.
                        stopWaitingCounter()
                    }
                }

                override fun desc(): String {
                    return super.desc()
                }

                override fun onInvalidResponse(call: okhttp3.Call, code: Int, msg: String, subMsg: String?) {
                    super.onInvalidResponse(call, code, msg, subMsg)
                }

                override fun onTimeout() {
                    super.onTimeout()
                }

            }, BaseApiResponse::class.java)
    }


    /**
     * Sends the current phone number and SMS code without checking them here; enabling the button
     * via loginBtnEnable is the only gate.
     */
    fun login() {
        ApiRequest2().path("/shop-api/app/user/v1/loginByMobile")
            .addParam("mobile", "${phoneNumber.value}")
            .addParam("loginCode", "${smsCode.value}")
            .post(object : ApiCallback<LoginApiResponse> {
                override fun onResponse(response: LoginApiResponse) {
                    runOnMainDispatch {
                        // The account info is updated before loginSuccess fires, so observers
                        // reacting to success see the new account.
                        ServiceFactory.accountService.updateAccountInfo(response.data)
                        loginSuccess.value = true
                    }
                }

                override fun desc(): String {
                    return super.desc()
                }


                override fun onInvalidResponse(call: okhttp3.Call, code: Int, msg: String, subMsg: String?) {
                    super.onInvalidResponse(call, code, msg, subMsg)
                }

                override fun onFailure(call: okhttp3.Call, e: Exception) {
                    super.onFailure(call, e)
                }

                override fun onTimeout() {
                    super.onTimeout()
                }

            }, LoginApiResponse::class.java)
    }


    fun loginByUserCode(userCode: String?) {
        // A null code makes no request and leaves loginSuccess unchanged.
        if (userCode == null) return
        ApiRequest2().path("/shop-api/app/user/v1/getToken")
            .withoutToken()
            .addParam("code", userCode)
            .post(object : ApiCallback<LoginApiResponse> {

                override fun desc(): String {
                    return super.desc()
                }

                override fun onInvalidResponse(call: okhttp3.Call, code: Int, msg: String, subMsg: String?) {
                    super.onInvalidResponse(call, code, msg, subMsg)
                }

                override fun onFailure(call: okhttp3.Call, e: Exception) {
                    super.onFailure(call, e)
                }

                override fun onTimeout() {
                    super.onTimeout()
                }

                override fun onResponse(response: LoginApiResponse) {
                    // Same success path as login, but dispatched with postMainExecute instead of
                    // runOnMainDispatch.
                    postMainExecute {
                        ServiceFactory.accountService.updateAccountInfo(response.data)
                        loginSuccess.value = true
                    }
                }

            }, LoginApiResponse::class.java)

    }

    companion object {
        private const val TAG = "LoginViewModel"
    }
}
