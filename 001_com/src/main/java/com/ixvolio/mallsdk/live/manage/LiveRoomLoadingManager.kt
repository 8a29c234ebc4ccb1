/*
 * Shows a full-screen loading layer with a frame animation and a close button, and runs the
 * animation only while the screen is shown. initialize inflates the layout and captures the image
 * view and its drawable. onShow and onHide then start and stop that drawable, so they do nothing
 * useful before initialize has run. The close button posts a play-finish event and finishes the
 * activity. The back key cannot hide this screen.
 */
package com.ixvolio.mallsdk.live.manage

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView

import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.event.LivePlayFinishEvent
import com.ixvolio.mallsdk.common.ui.BaseActivity
import com.ixvolio.mallsdk.common.ui.ScreenView
import com.ixvolio.mallsdk.common.utils.ScreenUtils
import com.ixvolio.mallsdk.common.utils.getDp

import org.greenrobot.eventbus.EventBus

class LiveRoomLoadingManager(activity: BaseActivity) : ScreenView(activity) {

    private var mProgressView: ImageView? = null
    private var mProgressDrawable: AnimationDrawable? = null

    override fun initialize() {
        inflateRoot(R.layout.layout_live_room_loading)
        val statusHeight = ScreenUtils.getStatusHeight(activity)
        // The top padding is the status bar height plus 10 dp, which keeps the close button below
        // the status bar.
        containerView.findViewById<ImageView>(R.id.live_close_btn).setPadding(
            0,
            statusHeight + getDp( 10),
            0,
            0
        )

        containerView.findViewById<ImageView>(R.id.live_close_btn).apply {
            setOnClickListener {
                // The event is posted before finish(), so subscribers learn that the user left the
                // room.
                EventBus.getDefault().post(LivePlayFinishEvent())
                activity.finish()
            }
        }

        mProgressView = root.findViewById(R.id.progress_view)
        mProgressView?.apply {
            setImageResource(R.drawable.idolyc_header_loading)
        }
        // The drawable is the one set just above, so the animation started in onShow is this
        // loading resource.
        mProgressDrawable = mProgressView?.drawable as AnimationDrawable
    }

    override fun onShow() {
        super.onShow()
        mProgressView?.apply {
            visibility = View.VISIBLE
        }
        mProgressDrawable?.apply {
            start()
        }
    }

    override fun onHide(byBackPress: Boolean) {
        super.onHide(byBackPress)
        mProgressDrawable?.apply {
            stop()
        }
        mProgressView?.apply {
            visibility = View.GONE
        }
    }

    override fun enableBackPressHide(): Boolean {
        return false
    }
}
