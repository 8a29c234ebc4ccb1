/*
 * Shows a lottery reminder bottom sheet in a live room, with the room icon, an exit button and a
 * copy button. The exit button posts a finish event and closes the host activity. The copy button
 * puts a fixed text on the clipboard and then opens another app's launcher screen. Each time the
 * view is created it saves a flag in shared preferences under a key built from the room id and
 * today's formatted date. The companion object keeps one instance until onDestroy clears it. The
 * view model reaches the dialog only through show(manager, tag, viewModel), which must run before
 * the view is created.
 */
package com.ixvolio.mallsdk.live.dialog

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentManager

import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.event.LivePlayFinishEvent
import com.ixvolio.mallsdk.common.ui.BaseActivity
import com.ixvolio.mallsdk.common.ui.dialog.BaseBottomSheetDialogFragment
import com.ixvolio.mallsdk.common.utils.DateUtils
import com.ixvolio.mallsdk.common.utils.SharedPreferencesUtils
import com.ixvolio.mallsdk.common.utils.copyToClipboard
import com.ixvolio.mallsdk.common.utils.showToast
import com.ixvolio.mallsdk.common.utils.glide.GlideUtils
import com.ixvolio.mallsdk.customview.button.StateButtonView
import com.ixvolio.mallsdk.live.BaseLiveViewModel

import org.greenrobot.eventbus.EventBus

/**
 * @Description 抽奖提醒
 */
class LotteryRemindBottomSheetDialog: BaseBottomSheetDialogFragment() {
    /**
     * Only show(manager, tag, viewModel) sets this. While it is null, no icon is loaded and the
     * saved key begins with "null".
     */
    private var viewModel: BaseLiveViewModel ? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_lottery_remind_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // logo
        viewModel?.nextAdvanceSessionInfo?.value?.let {
            GlideUtils.load(requireView().findViewById<ImageView>(R.id.lottery_img), it.roomIcon, R.drawable.ic_default_placeholder, 8f)
        }

        // 退出
        requireView().findViewById<StateButtonView>(R.id.exit_btn).setOnClickListener {
            exitLiveRoom()
        }

        // 复制
        requireView().findViewById<StateButtonView>(R.id.copy_btn).setOnClickListener {
            // The other app is launched only if the copy reports success. If it fails, the click
            // does nothing.
            if (copyToClipboard("示例商城")) {
                try {
                    // 设置要启动的包名以及页面 (包名,包名.页面路径)
                    val intent =  Intent(Intent.ACTION_MAIN)
                    val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    // The target activity is started in its own task, with the launcher category,
                    // just as a home-screen tap would start it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.component = cmp
                    // If the fragment has no activity, nothing starts. If the named component is
                    // not installed, startActivity throws ActivityNotFoundException, and the catch
                    // shows a toast.
                    activity?.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    showToast(msg = "检查到您手机没有安装微信")
                }
            }
        }

        // 记录已提醒的标识
        val curTime =  (System.currentTimeMillis() / 1000).toString()
        val date = DateUtils.formatDate(curTime)
        val key = viewModel?.mRoomID.toString() + "_" + date
        // This runs on every view creation, so showing the dialog again on the same day writes
        // true under the same key again.
        SharedPreferencesUtils.saveValue(key, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the shared instance makes the next companion show() build a new fragment
        // instead of reusing this destroyed one.
        bottomSheetDialog = null
    }

    // 退出直播间
    private fun exitLiveRoom() {
        EventBus.getDefault().post(LivePlayFinishEvent())
        activity?.finish()
    }

    companion object {
        var bottomSheetDialog: LotteryRemindBottomSheetDialog ? = null
        fun show(activity: BaseActivity, viewModel: BaseLiveViewModel ?) {
            // One instance is kept and reused across calls until it is destroyed; each call passes
            // the current view model in again.
            if (bottomSheetDialog == null)
                bottomSheetDialog = LotteryRemindBottomSheetDialog()
            bottomSheetDialog?.show(activity.supportFragmentManager, "LotteryRemindBottomSheetDialog",
                viewModel
            )
        }
    }

    /**
     * The view model is stored before super.show, so onViewCreated can read it when the fragment
     * later creates its view.
     */
    fun show(manager: FragmentManager, tag: String ?, viewModel: BaseLiveViewModel ?) {
        this.viewModel = viewModel
        super.show(manager, tag)
    }
}
