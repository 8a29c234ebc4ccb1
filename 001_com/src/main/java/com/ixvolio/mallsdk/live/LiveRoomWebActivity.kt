/*
 * Full-screen activity that hosts a MallFragment showing the URL passed in its intent, and hands
 * its room id to the floating live-room view. startActivity puts the url and optional room id into
 * extras. onCreate reads them back and places the fragment in mall_frag_container.
 */
package com.ixvolio.mallsdk.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.ui.BaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.ixvolio.mallsdk.live.floating.FloatingLiveRoomView
import com.ixvolio.mallsdk.mall.MallFragment

class LiveRoomWebActivity : BaseActivity() {

    companion object {
        const val TAG = "LiveRoomWebActivity"

        const val EXTRA_URL = "url"
        const val EXTRA_ROOM_ID = "extra_room_id"

        fun startActivity(context: Context, url: String, roomId: String?) {
            val intent = Intent(context, LiveRoomWebActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_ROOM_ID, roomId)
            context.startActivity(intent)
        }
    }

    private var mRoomId: String? = null
    private var mallFragment: MallFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_live_room_web)
        // A missing url extra becomes an empty string, so the fragment is still created rather
        // than failing on null.
        val url = intent.getStringExtra(EXTRA_URL) ?: ""
        mRoomId = intent.getStringExtra(EXTRA_ROOM_ID)
        mallFragment = MallFragment.newInstance(url, true)
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.mall_frag_container, mallFragment!!)
            commit()
        }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).fullScreen(false).transparentStatusBar().navigationBarEnable(true)
            .navigationBarColor(R.color.white).autoNavigationBarDarkModeEnable(true).init()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just the first, so add is called again each time the activity
        // comes back; a null room id skips it.
        mRoomId?.let { FloatingLiveRoomView.get().add(it) }
    }
}
