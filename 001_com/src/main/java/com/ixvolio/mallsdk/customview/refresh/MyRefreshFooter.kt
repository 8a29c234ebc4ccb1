/*
 * Supplies a load-more footer for the SmartRefresh library as a single image view: a 34dp square
 * centred in its parent, showing an animation drawable. The library drives it through the
 * RefreshFooter callbacks. Of these callbacks, only onStartAnimator does anything, and it starts
 * the drawable. No callback here stops the animation, and onFinish hands back 0 as its delay.
 */
package com.ixvolio.mallsdk.customview.refresh

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.utils.DensityUtils

/**
 * desc   : 自定义滚动刷新脚部
 */
@SuppressLint("ViewConstructor")
class MyRefreshFooter(context: Context) : AppCompatImageView(context), RefreshFooter {
    override fun getView(): View {
        return this
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate
    }

    override fun setPrimaryColors(vararg colors: Int) {}

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {}

    override fun isSupportHorizontalDrag(): Boolean {
        return true
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {}

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {}

    /**
     * The cast relies on init having set anim_loading_view; if that resource is not an
     * AnimationDrawable, this throws ClassCastException.
     */
    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        (drawable as AnimationDrawable).start()
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {}

    /**
     * Always answers true, while nothing in the footer's look changes for the no-more-data state.
     */
    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        return true
    }


    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        return 0
    }

    init {
        // 34dp is turned into pixels for the current screen density and used for both width and
        // height.
        val w = DensityUtils.dp2px(context, 34f)
        val layoutParams = FrameLayout.LayoutParams(w, w)
        layoutParams.gravity = Gravity.CENTER
        setLayoutParams(layoutParams)
        setImageResource(R.drawable.anim_loading_view)
    }
}
