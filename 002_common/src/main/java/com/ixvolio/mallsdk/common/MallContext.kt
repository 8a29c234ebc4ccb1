package com.ixvolio.mallsdk.common

import android.app.Application
import android.content.Context
import com.tencent.smtt.sdk.QbSdk
import com.ixvolio.mallsdk.common.event.GetUserCodeEvent
import com.ixvolio.mallsdk.common.event.ReplayBackToLiveEvent
import com.ixvolio.mallsdk.common.log.FloatingView
import com.ixvolio.mallsdk.common.net.http_api.ApiRequest2
import com.ixvolio.mallsdk.common.utils.SystemUtils
import com.ixvolio.mallsdk.common.utils.postDelayMainExecute
import com.ixvolio.mallsdk.live.LivePlayActivity
import com.ixvolio.mallsdk.service.account.AccountService
import com.ixvolio.mallsdk.service.config.ConfigApiResponse
import com.ixvolio.mallsdk.webview.utils.X5LogUtils
import com.ixvolio.mallsdk.webview.utils.X5WebUtils
import com.ixvolio.mallsdk.zego.ZGBaseHelper
import com.ixvolio.mallsdk.zego.ZegoUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import kotlin.random.Random

object MallContext {

    const val TAG = "MallContext"

    private var sDebug = true

    private lateinit var sContext: Application

    fun getContext(): Application? {
        // This check stops an uninitialized lateinit from throwing. setUid, getShopNum, getVersion
        // and setSDKType have no such check and throw if init has not run.
        return if (!::sContext.isInitialized) {
            null
        } else {
            sContext
        }
    }

    fun isDebug(): Boolean {
        return sDebug
    }

    fun init(application: Application, isDebug: Boolean) {
        this.sContext = application
        this.sDebug = isDebug

        X5LogUtils.setIsLog(isDebug)
        X5WebUtils.init(application)
        X5WebUtils.initCache(application, "CacheWebView")

        if (isDebug) {
            FloatingView.get().add()
        }
        getJumpConfigByType()
        registerEventBus()
    }

    fun setUid(uid: String?) {
        val sp = sContext.getSharedPreferences("preference_idolyc", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString("hanju_uid", uid)
        // commit writes synchronously, so the new uid is stored before the cache is cleared.
        editor.commit()
        /**清除webview缓存**/
        QbSdk.clearAllWebViewCache(sContext, true)
        // isTourist reads the current Zego user ID, so it has to run before unInitZego. An empty
        // or null uid, or a guest session, always shuts Zego down.
        if (uid.isNullOrEmpty() || isTourist()) {
            unInitZego()
        }
        AccountService.updateAccountInfo(null)
    }

    fun getUid(): String? {
        if (!::sContext.isInitialized) {
            return null
        }
        val sp = sContext.getSharedPreferences("preference_idolyc", Context.MODE_PRIVATE)
        // Returns "" rather than null when no uid has been stored.
        return sp.getString("hanju_uid", "")
    }

    fun getShopNum(): Int {
        val sp = sContext.getSharedPreferences("preference_idolyc", Context.MODE_PRIVATE)
        return sp.getInt("shop_num", 0)
    }

    fun getVersion(): String? {
        return SystemUtils.getMetaDataSDKVersion(sContext)
    }

    fun setSDKType(type: Int) {
        val sp = sContext.getSharedPreferences("preference_idolyc", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putInt("sdk_type", type)
        editor.commit()
    }

    fun getSDKType(): Int {
        if (!::sContext.isInitialized) {
            return -1
        }
        val sp = sContext.getSharedPreferences("preference_idolyc", Context.MODE_PRIVATE)
        // Returns -1 both before init and when no type has been set.
        return sp.getInt("sdk_type", -1)
    }

    fun initZego(callback: ((Boolean) -> Unit)? = null) {
        val accountInfo = AccountService.getAccountInfo()
        val charPool: List<Char> = ('0'..'9').toList()
        val randomUID = (1..5)
                .map { charPool[Random.nextInt(0, charPool.size)] }
                .joinToString("")
        // A guest ID is "0000" plus five random digits, for example "000040721" shown as
        // "游客40721". isTourist relies on that prefix.
        val userId = if (accountInfo == null) "0000${randomUID}" else accountInfo.uid.toString()
        val userName = if (accountInfo == null) "游客${randomUID}" else accountInfo.nickName.toString()
        ZGBaseHelper.sharedInstance().setSDKContextEx(/*user_id*/userId,
                /*user_name*/userName,
                /*controlAudioMsgMode*/null,
                /*customSEIConfig*/null, 1024L * 1024 * 10, sContext)
        val nAppID: Long = ZegoUtil.getAppID()
        val strAppSign: ByteArray = ZegoUtil.getAppSign()
        val testEnv = false//对应 use_test_env
        ZGBaseHelper.sharedInstance()
                .initZegoSDK(nAppID, strAppSign, testEnv, InitZegoCallback(callback))
    }

    fun unInitZego() {
        ZGBaseHelper.sharedInstance().unInitZegoSDK()
    }

    fun isTourist(): Boolean {
        val zegoUserId = ZGBaseHelper.sharedInstance().userID
        // Any Zego user ID longer than four characters that starts with "0000" counts as a guest,
        // including a real account uid that happens to start that way.
        if (zegoUserId.length > 4 && zegoUserId.substring(0, 4) == "0000") {
            return true
        }
        return false
    }

    fun isInitZego(): Boolean {
        return ZGBaseHelper.sharedInstance().getZGBaseState() === ZGBaseHelper.ZGBaseState.InitSuccessState
    }

    fun isLogin(sendEvent: Boolean = true): Boolean {
        return if (AccountService.getAccountInfo() == null) {
            if (sendEvent) {
                EventBus.getDefault().post(GetUserCodeEvent())
            }
            false
        } else {
            true
        }
    }

    /**
     * 跳转类型配置接口
     */
    private fun getJumpConfigByType() {
        ApiRequest2()
            .path("/shop-api/app/config/v1/getJumpConfigByType")
            .silence()
            .get(JumpConfigCallback(), ConfigApiResponse::class.java)
    }

    @Subscribe
    fun onReplayBackToLiveEvent(event: ReplayBackToLiveEvent) {
        // After the 500 ms delay the context may still be unset, and then nothing is started.
        postDelayMainExecute(500) {
            getContext()?.apply {
                LivePlayActivity.startNewTaskActivity(this, event.roomId)
            }
        }
    }

    fun registerEventBus() {
        // eventbus 注册
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
}
