/*
 * A base activity that manages overlay panels and a blocking progress view on top of its own
 * content. Creation registers it with EventBus and FinishActivityManager and sets white status and
 * navigation bars. The shared FloatingView is attached on resume and detached on stop. ScreenView
 * overlays register themselves here newest-first. A back press first goes to the newest displaying
 * overlay that allows back-press hiding, and only then reaches onActualBackPressed. The blocking
 * progress view is inflated once into the content view and reused.
 */
package com.ixvolio.mallsdk.common.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.FinishActivityManager
import com.ixvolio.mallsdk.common.log.FloatingView
import com.ixvolio.mallsdk.common.utils.KeyboardUtils
import com.ixvolio.mallsdk.common.utils.PermissionsUtils
import com.ixvolio.mallsdk.common.utils.hideView
import com.ixvolio.mallsdk.common.utils.isViewVisible
import com.ixvolio.mallsdk.common.utils.showView
import com.gyf.immersionbar.ImmersionBar

import java.util.LinkedList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseActivity : AppCompatActivity() {
    private var screenViewContainer: ViewGroup? = null
    private var root: ViewGroup? = null
    /**
     * Created on the first addScreenView call, so it stays null in activities that never show an
     * overlay.
     */
    private var screenViewList: LinkedList<ScreenView>? = null
    private var blockProgress: View? = null

    /**
     * Returns false while the progress view has never been inflated.
     */
    private fun getDisplayingBlockProgress(): Boolean {
        return blockProgress?.isViewVisible() ?: false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerEventBus()
        initImmersionBar()
        FinishActivityManager.getManager().addActivity(this)
    }

    protected open fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .navigationBarColor(R.color.white)
            .autoDarkModeEnable(true)
            .init()
    }

    override fun onResume() {
        super.onResume()
        FloatingView.get().attach(this)
    }

    override fun onPause() {
        KeyboardUtils.hideSoftInput(this)
        super.onPause()
    }

    override fun onStop() {
        FloatingView.get().detach(this)
        super.onStop()
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    /**
     * Caches the android.R.id.content view, which holds the activity's layout and is the parent
     * for both the overlay container and the progress view.
     */
    private fun initRoot() {
        if (root == null) {
            root = findViewById(android.R.id.content)
        }
    }

    /**
     * Created once and added as the last child of the content view, so it draws above the children
     * the content view already has.
     */
    fun getScreenViewContainer(): ViewGroup {
        if (screenViewContainer == null) {
            initRoot()
            screenViewContainer = FrameLayout(this)
            root!!.addView(screenViewContainer)
        }
        return screenViewContainer!!
    }

    /**
     * 往screenViewList中放入新的元素将放到头部，以保证在onBackPressed中后面创建的视图能优先响应返回键
     */
    fun addScreenView(screenView: ScreenView) {
        if (screenViewList == null) {
            screenViewList = LinkedList<ScreenView>()
        }
        screenViewList!!.add(0, screenView)
    }

    fun removeScreenView(screenView: ScreenView) {
        // Removing a view that is not in the list, or removing from an empty or absent list,
        // changes nothing.
        if (screenViewList?.isNotEmpty() == true) {
            screenViewList?.remove(screenView)
        }
    }

    /**
     * any stops at the first match, so each press hides at most one overlay. For the list [B, A]
     * with both displaying, B is hidden and A stays. The result is false when the list is null or
     * nothing matches.
     */
    private fun hideScreenView(): Boolean {
        return screenViewList?.any {
            if (it.enableBackPressHide() && it.displaying) {
                it.hideByBackPress()
                true
            } else {
                false
            }
        } ?: false
    }

    override fun onBackPressed() {
        // When an overlay takes the press, the activity does not run its normal back handling.
        if (hideScreenView()) {
            return
        }
        onActualBackPressed()
    }

    /**
     * Subclasses override this to change what happens once no overlay takes the back press.
     */
    protected open fun onActualBackPressed() {
        super.onBackPressed()
    }

    fun showBlockProgress(msg: String? = null) {
        initRoot()
        // The first call inflates without attaching and then adds the view to root by hand. The
        // empty click listener stops touches from reaching the views beneath it. Later calls reuse
        // the same view.
        val v =
            (blockProgress ?: LayoutInflater.from(this).inflate(R.layout.layout_block_progress, root, false).apply {
                root?.addView(this)
                setOnClickListener { }
                blockProgress = this
            }).apply {
                showView()
                bringToFront()
            }
        val textView = v.findViewById<TextView>(R.id.msg_view)
        // A null msg leaves the text view empty.
        textView.setText(msg)
    }

    fun hideBlockProgress() {
        // Only hides the view; it stays attached so the next showBlockProgress can reuse it.
        blockProgress?.hideView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    open fun registerEventBus() {
        // EventBus throws if the same subscriber registers twice, so this check makes repeated
        // calls harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    open fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun <T> onEventMainThread(data: T) {
    }
}
