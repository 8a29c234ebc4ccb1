/*
 * Lets a user view, reset and save the three server hosts kept in HostUtils: live API, shop API
 * and H5. The screen opens with the current HostUtils values in its fields. Reset only refills the
 * fields with the HostUtils defaults. Save writes every field to HostUtils, shows a blocking
 * progress message and kills the app process two seconds later.
 */
package com.ixvolio.mallsdk.debug

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.widget.Button
import android.widget.EditText
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.net.HostUtils
import com.ixvolio.mallsdk.common.ui.BaseActivity
import com.ixvolio.mallsdk.common.view.TopToolbar
import com.gyf.immersionbar.ImmersionBar

class DebugActivity : BaseActivity() {

    private var TAG = DebugActivity::class.java.simpleName

    override fun initImmersionBar() {
        ImmersionBar.with(this).titleBar(findViewById<TopToolbar>(R.id.topToolbar))
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white)
            .navigationBarColor(R.color.white)
            .autoDarkModeEnable(true)
            .init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)
        findViewById<TopToolbar>(R.id.topToolbar).setMiddleTitle("Debug")
        // Fields are filled from the current HostUtils values, which may differ from the defaults
        // used by reset.
        findViewById<EditText>(R.id.api_live_host_edt).setText(HostUtils.API_LIVE_HOST)
        findViewById<EditText>(R.id.api_shop_host_edt).setText(HostUtils.API_SHOP_HOST)
        findViewById<EditText>(R.id.h5_host_edt).setText(HostUtils.H5_HOST)

        // Nothing is stored here; HostUtils changes only when save is pressed.
        findViewById<Button>(R.id.reset_btn).setOnClickListener {
            findViewById<EditText>(R.id.api_live_host_edt).setText(HostUtils.defaultApiLiveHost)
            findViewById<EditText>(R.id.api_shop_host_edt).setText(HostUtils.defaultApiShopHost)
            findViewById<EditText>(R.id.h5_host_edt).setText(HostUtils.defaultH5Host)
        }

        findViewById<Button>(R.id.save_btn).setOnClickListener {
            showBlockProgress("切换服务器中...")
            // Text is passed exactly as typed, so an empty field is saved as an empty string.
            HostUtils.setApiLiveHost(findViewById<EditText>(R.id.api_live_host_edt).text.toString())
            HostUtils.setApiShopHost(findViewById<EditText>(R.id.api_shop_host_edt).text.toString())
            HostUtils.setH5Host(findViewById<EditText>(R.id.h5_host_edt).text.toString())
            // The kill is posted on the clicked button with a 2000 ms delay, and it ends every
            // activity in this process.
            it.postDelayed({
                Process.killProcess(Process.myPid())
            }, 2000)
        }

    }

    companion object {
        /**
         * Opens the screen with an explicit intent that has no extras or flags.
         */
        fun startActivity(context: Context) {
            var intent = Intent(context, DebugActivity::class.java)
            context.startActivity(intent)
        }
    }
}
