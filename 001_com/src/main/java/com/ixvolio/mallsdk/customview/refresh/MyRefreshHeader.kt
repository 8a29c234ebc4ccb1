/*
 * Provides the pull-to-refresh header for SmartRefresh: a layout with a status text and an
 * animated progress image, inflated into this LinearLayout at construction. As the library reports
 * state changes, the text switches between the pull, release and loading prompts. The image is
 * shown only from Refreshing onward. onStartAnimator starts the animation, and onFinish stops and
 * hides it one second later. isActivity adds or removes top padding equal to the status bar
 * height.
 */
package com.ixvolio.mallsdk.customview.refresh

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.utils.ScreenUtils
import kotlin.jvm.JvmOverloads

class MyRefreshHeader @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : LinearLayout(context, attrs, 0), RefreshHeader {
    //header
    private val mHeaderText: TextView
    private val mProgressView: ImageView
    /**
     * Taken from mProgressView in init; the callbacks start and stop this same instance.
     */
    private val mProgressDrawable: AnimationDrawable

    override fun getView(): View {
        return this
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate
    }

    override fun setPrimaryColors(vararg colors: Int) {}

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {}

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {}

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        mProgressDrawable.start()
    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {}
    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        // The same 1000 ms is both the wait before stopping and hiding the progress and the value
        // handed back to the layout.
        val delay = 1000
        mProgressView.postDelayed({
            mProgressDrawable.stop()
            mProgressView.visibility = GONE
        }, delay.toLong())
        return delay
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
            // Hiding the image here keeps it out of sight while pulling, until Refreshing shows it
            // again.
            RefreshState.None, RefreshState.PullDownToRefresh -> {
                mHeaderText.text = "下拉刷新"
                mProgressView.visibility = GONE
            }

            RefreshState.ReleaseToRefresh -> {
                mHeaderText.text = "释放刷新"
            }

            RefreshState.Refreshing -> {
                mHeaderText.text = "正在加载"
                mProgressView.visibility = VISIBLE
            }

            else -> {}
        }
    }

    /**
     * true pads the top by the status bar height so the content sits below it; false clears all
     * four paddings, including any set elsewhere.
     */
    fun isActivity(isActivity: Boolean) {
        if (isActivity) {
            val statusBarHeight = ScreenUtils.getStatusHeight(context)
            setPadding(0, statusBarHeight, 0, 0)
        } else {
            setPadding(0, 0, 0, 0)
        }
    }

    init {
        val inflate = LayoutInflater.from(context).inflate(R.layout.view_custom_refresh_header, this)
        mHeaderText = inflate.findViewById(R.id.header_txt)
        mProgressView = inflate.findViewById(R.id.progress_view)
        mProgressView.setImageResource(R.drawable.idolyc_header_loading)
        // Construction throws if idolyc_header_loading is not an AnimationDrawable.
        mProgressDrawable = mProgressView.drawable as AnimationDrawable
    }
}
