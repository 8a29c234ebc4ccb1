/*
 * Acts as the process-wide entry point of the SDK. init stores the Application, sets up X5 web
 * view logging and caching, initializes the services, shows a floating view in debug mode, fetches
 * the jump config and subscribes this object to EventBus. The user id and SDK type are kept in one
 * private SharedPreferences file. setUid also clears the web view cache, tears down Zego for empty
 * or tourist ids, and resets the account info. initZego builds a Zego identity from the current
 * account or from a random tourist id with a "0000" prefix, which isTourist later detects. setUid,
 * getShopNum, getVersion and setSDKType read sContext without a check, so init must run before
 * them.
 */
package com.ixvolio.mallsdk.common

import android.app.Application
import android.content.Context
import com.tencent.smtt.sdk.QbSdk
import com.ixvolio.mallsdk.common.event.GetUserCodeEvent
import com.ixvolio.mallsdk.common.event.ReplayBackToLiveEvent
import com.ixvolio.mallsdk.common.log.FloatingView
import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.net.http_api.ApiRequest2
import com.ixvolio.mallsdk.common.utils.AppLogger
import com.ixvolio.mallsdk.common.utils.SystemUtils
import com.ixvolio.mallsdk.common.utils.postDelayMainExecute
import com.ixvolio.mallsdk.live.LivePlayActivity
import com.ixvolio.mallsdk.service.ServiceFactory
import com.ixvolio.mallsdk.service.config.ConfigApiResponse
import com.ixvolio.mallsdk.webview.utils.X5LogUtils
import com.ixvolio.mallsdk.webview.utils.X5WebUtils
import com.ixvolio.mallsdk.zego.ZGBaseHelper
import com.ixvolio.mallsdk.zego.ZegoUtil
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback
import kotlin.random.Random
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

object MallContext {

    const val TAG = "MallContext"

    /**
     * Assigned only by init; because it is lateinit, any unguarded read before init throws.
     */
    private lateinit var sContext: Application

    /** 应用的context */
    fun getContext(): Application? = if (::sContext.isInitialized) {
        sContext
    } else {
        null
    }

    /** 是否为debug模式 */
    var isDebug: Boolean = true
         private set


    /**
     * sContext must be assigned first, because the X5, service and preference calls below all use
     * it.
     */
    fun init(application: Application, isDebug: Boolean) {
        sContext = application
        this.isDebug = isDebug
        X5LogUtils.setIsLog(this.isDebug)
        X5WebUtils.init(sContext)
        X5WebUtils.initCache(sContext, "CacheWebView")
        ServiceFactory.initialize(sContext)

        if (this.isDebug) {
            FloatingView.get().add()
        }
        getJumpConfigByType()
        registerEventBus()
    }

    fun setUid(uid: String?) {
        val sharedPreference = sContext.getSharedPreferences(MallConstants.PREFERENCE_IDOLYC, Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()
        editor.putString(MallConstants.HANJU_UID, uid)
        // commit writes synchronously, so the next getUid call already sees the new value.
        editor.commit()
        QbSdk.clearAllWebViewCache(sContext, true)
        // isTourist checks the Zego user id from the last initZego call, not the uid just stored.
        if (uid.isNullOrEmpty() || isTourist()) {
            unInitZego()
        }
        ServiceFactory.accountService.updateAccountInfo(null)
    }

    fun getUid(): String? {
        if (!::sContext.isInitialized) {
            return null
        }
        val sharedPreference =
            sContext.getSharedPreferences(MallConstants.PREFERENCE_IDOLYC, Context.MODE_PRIVATE)
        // An unset uid, or one stored as null (which removes the key), reads back as the empty
        // string; null is returned only by the pre-init guard.
        return sharedPreference.getString(MallConstants.HANJU_UID, "")
    }

    fun getShopNum(): Int {
        val sharedPreference = sContext.getSharedPreferences(MallConstants.PREFERENCE_IDOLYC, Context.MODE_PRIVATE)
        // Returns 0 when no shop number has been stored.
        return sharedPreference.getInt(MallConstants.SHOP_NUM, 0)
    }


    fun getVersion(): String? {
        return SystemUtils.getMetaDataSDKVersion(sContext)
    }

    fun setSDKType(type:Int){
        val sharedPreference = sContext.getSharedPreferences(MallConstants.PREFERENCE_IDOLYC, Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()
        editor.putInt(MallConstants.SDK_TYPE, type)
        editor.commit()
    }

    fun getSDKType():Int {
        if (!::sContext.isInitialized) {
            return -1
        }
        val sharedPreference = sContext.getSharedPreferences(MallConstants.PREFERENCE_IDOLYC, Context.MODE_PRIVATE)
        // Returns -1 before init and when unset, which matches no SdkType value.
        return sharedPreference.getInt(MallConstants.SDK_TYPE, -1)
    }



    fun initZego(callback: ((Boolean) -> Unit)? = null) {
        val userInfo = ServiceFactory.accountService.getAccountInfo()
        val charPool = listOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9')
        // Produces five random decimal digits kept as a string, so leading zeros survive; for
        // example, digits 0,4,4,1,9 give "04419".
        val randomUID = (1..5).map { Random.nextInt(0, charPool.size) }.map(charPool::get).joinToString("")
        // A tourist gets "0000" plus the digits, for example "000004419", and this prefix is what
        // isTourist tests; the same digits also label the tourist name.
        val userId = if (userInfo == null) {
            "0000$randomUID"
        } else {
            userInfo.uid.toString()
        }
        val userName = if (userInfo == null) {
            "游客$randomUID"
        } else {
            userInfo.nickName.toString()
        }
        ZGBaseHelper.sharedInstance().setSDKContextEx(userId, userName, null, null, 10485760L, sContext)
        val appId = ZegoUtil.getAppID()
        val appSign = ZegoUtil.getAppSign()
        val testEnv = false
        // The callback, when one is given, runs with true only for errCode 0; any other code is
        // logged and yields false.
        ZGBaseHelper.sharedInstance().initZegoSDK(appId, appSign, testEnv, object : IZegoInitSDKCompletionCallback {
            override fun onInitSDK(errCode: Int) {
                if (errCode == 0) {
                    AppLogger.getInstance().i(MallContext::class.java, "初始化zegoSDK成功")
                    callback?.invoke(true)
                } else {
                    AppLogger.getInstance().i(MallContext::class.java, "初始化sdk失败 错误码 : %d", errCode)
                    callback?.invoke(false)
                }
            }
        })
    }

    fun unInitZego() {
        ZGBaseHelper.sharedInstance().unInitZegoSDK()
    }

    fun isTourist(): Boolean {
        val zegoUserId = ZGBaseHelper.sharedInstance().userID
        // The id must be longer than four characters, so a bare "0000" does not count as a
        // tourist; "000004419" does, while "12345" does not.
        return if (zegoUserId.length > 4 && zegoUserId.substring(0, 4) == "0000") {
            true
        } else {
            false
        }
    }

    fun isInitZego(): Boolean {
        return ZGBaseHelper.sharedInstance().zgBaseState == ZGBaseHelper.ZGBaseState.InitSuccessState
    }

    /** 获取是否登录 */
    fun isLogin(sendEvent: Boolean = true): Boolean {
        // With no cached account, the default sendEvent = true posts GetUserCodeEvent so a
        // subscriber can obtain a user code; pass false to check without side effects.
        val user = ServiceFactory.accountService.getAccountInfo()
        if (user == null) {
            if (sendEvent) {
                EventBus.getDefault().post(GetUserCodeEvent())
            }
            return false
        }
        return true
    }

    // 获取跳转配置，成功后交给配置服务更新
    private fun getJumpConfigByType() {
        // The config service is updated only when success200 is true; any other response leaves
        // the stored config as it was.
        val readyRequest = ApiRequest2().path("/shop-api/app/config/v1/getJumpConfigByType").silence()
        readyRequest.get(object : ApiCallback<ConfigApiResponse> {
            override fun onResponse(configApiResponse: ConfigApiResponse) {
                if (configApiResponse.success200()) {
                    ServiceFactory.configService.updateConfigInfo(configApiResponse.data)
                }
            }

        }, ConfigApiResponse::class.java)
    }

    @Subscribe
    fun onReplayBackToLiveEvent(event: ReplayBackToLiveEvent) {
        // Waits 500 ms on the main thread, then opens the live room as a new task from the
        // application context; if init never ran, getContext is null and nothing happens.
        postDelayMainExecute(500) {
            getContext()?.apply {
                LivePlayActivity.startNewTaskActivity(this, event.roomId)
            }
        }
    }

    fun registerEventBus() {
        // eventbus 注册
        if (!EventBus.getDefault().isRegistered(this)) {
            // The isRegistered check keeps repeated init calls from registering this object twice.
            EventBus.getDefault().register(this)
        }
    }



}
