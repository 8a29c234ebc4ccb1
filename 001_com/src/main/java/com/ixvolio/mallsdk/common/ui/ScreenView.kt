/*
 * A panel shown over a BaseActivity's content. inflateRoot must run before show, hide or
 * detachAndDestroy, because parent and root are lateinit. The first show adds root to its parent
 * and registers the panel with the activity, so back presses can hide it. Subclasses react through
 * the initialize, onShow and onHide hooks.
 */
package com.ixvolio.mallsdk.common.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixvolio.mallsdk.common.utils.hideView
import com.ixvolio.mallsdk.common.utils.isViewVisible
import com.ixvolio.mallsdk.common.utils.showView

import kotlinx.android.extensions.LayoutContainer

abstract class ScreenView(val activity: BaseActivity) : LayoutContainer {
    lateinit var parent: ViewGroup
    lateinit var root: View
    override val containerView: View
        get() = root

    protected var initialized = false
        private set

    /**
     * initialized is checked first, so root is never read before it has been set up.
     */
    val displaying: Boolean
        get() = initialized && root.isViewVisible()

    open fun initialize() {}

    protected fun inflateRoot(layout: Int, parentId: Int? = null) {
        // If parentId is null, or no ViewGroup with that id is found, the activity's shared
        // overlay container is used instead.
        parent = parentId?.let { activity.findViewById<ViewGroup>(it) } ?: run {
            activity.getScreenViewContainer()
        }
        root = LayoutInflater.from(activity).inflate(layout, parent, false)
    }

    /**
     * Runs only once. initialize() is called before root is added to its parent.
     */
    private fun doInitialize() {
        if (!initialized) {
            initialized = true
            initialize()
            parent.addView(root)
            activity.addScreenView(this)
        }
    }

    open fun show() {
        doInitialize()
        root.showView()
        onShow()
        root.bringToFront()
    }

    open fun hide() {
        root.hideView()
        onHide()
    }

    open fun hideByBackPress() {
        root.hideView()
        onHide(true)
    }

    /**
     * Calls onHide but does not hide root, then removes root from its parent and from the
     * activity's back-press list.
     */
    open fun detachAndDestroy() {
        onHide()
        parent.removeView(root)
        activity.removeScreenView(this)
    }

    open fun enableBackPressHide(): Boolean {
        return true
    }

    protected open fun onShow() {}

    protected open fun onHide(byBackPress: Boolean = false) {}
}
