/*
 * Application class of the example host. It sets up the SDK in the host's order: hosts written to
 * preferences, then MallContext.init with debug on, then initZego, then the user-code and share
 * callbacks. The user-code callback answers at once with USER_CODE, and the share callback only
 * logs and reports success, so flows that need the host finish without any UI.
 */
package com.ixvolio.mallsdk.example

import android.app.Application
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.ixvolio.mallsdk.account.MallGetUserCodeCallback
import com.ixvolio.mallsdk.account.MallGetUserCodeCallbackSingleton
import com.ixvolio.mallsdk.account.MallUserCodeCallback
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.mall.listener.MallShareCallback
import com.ixvolio.mallsdk.mall.listener.MallShareCallbackSingleton
import com.ixvolio.mallsdk.mall.listener.ShareCallbackListener
import com.ixvolio.mallsdk.stubs.MallServer

/**
 * The example host app: what a host does to embed the SDK, with the SDK's hosts pointed at the servers' stand-in.
 */
class ExampleHostApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // The SDK reads its hosts from its settings when it starts; store them first, as the debug screen saves them.
        val server = MallServer.shared().url()
        // These keys are the ones DebugActivityTest reads back after saving, and all three point
        // at the same MallServer URL.
        getSharedPreferences("preference_idolyc", MODE_PRIVATE).edit()
            .putString("key_api_live_host", server)
            .putString("key_api_shop_host", server)
            .putString("key_h5_host", server)
            .commit()
        MallContext.init(this, true)
        MallContext.initZego()
        MallGetUserCodeCallbackSingleton.register(object : MallGetUserCodeCallback {
            override fun onGetUserCode(activity: FragmentActivity, callback: MallUserCodeCallback) {
                callback.onUserCode(USER_CODE)
            }
        })
        MallShareCallbackSingleton.register(object : MallShareCallback {
            override fun onShare(activity: FragmentActivity, url: String, imageUrl: String, title: String, text: String,
                                 callback: ShareCallbackListener?) {
                Log.i("ExampleHost", "share $title: $text $url ($imageUrl)")
                // Success is reported only when a callback was given.
                callback?.response(true)
            }
        })
    }

    companion object {
        /** The host's user, as the servers' stand-in knows it. */
        const val USER_CODE = "host-code-1001"
    }
}
