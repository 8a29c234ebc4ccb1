/*
 * Wraps a Kotlin lambda as an Animation.AnimationListener that reacts only to the end event; start
 * and repeat events are ignored.
 */
package com.ixvolio.mallsdk.live.manage

import android.view.animation.Animation

// 清除动画监听器
class ClearAnimationListener(private val onAnimationEndCallback: () -> Unit) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {
        // Do nothing
    }

    override fun onAnimationEnd(animation: Animation?) {
        // 动画结束后执行回调
        onAnimationEndCallback.invoke()
    }

    override fun onAnimationRepeat(animation: Animation?) {
        // Do nothing
    }
}
