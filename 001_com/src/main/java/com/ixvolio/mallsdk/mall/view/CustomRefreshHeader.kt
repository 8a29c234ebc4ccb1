package com.ixvolio.mallsdk.mall.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.utils.ScreenUtils
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

/**
 * The mall page's pull-down header: a hint text, and the loading animation while the page reloads.
 */
class CustomRefreshHeader @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : LinearLayout(context, attrs, 0), RefreshHeader {
    private val mHeaderText: TextView
    private val mProgressView: ImageView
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

    /**
     * The page has reloaded by now, so the header closes at once (0 ms hold).
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        mProgressDrawable.stop()
        return 0
    }

    /**
     * The animation shows only while Refreshing; pulling and releasing change the text.
     */
    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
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
     * In MallActivity the page is drawn under the status bar: the header then keeps below it.
     */
    fun isActivity(isActivity: Boolean) {
        if (isActivity) {
            setPadding(0, ScreenUtils.getStatusHeight(context), 0, 0)
        } else {
            setPadding(0, 0, 0, 0)
        }
    }

    init {
        val inflate = LayoutInflater.from(context).inflate(R.layout.view_custom_refresh_header, this)
        mHeaderText = inflate.findViewById(R.id.header_txt)
        mProgressView = inflate.findViewById(R.id.progress_view)
        mProgressView.setImageResource(R.drawable.idolyc_header_loading)
        mProgressDrawable = mProgressView.drawable as AnimationDrawable
    }
}
