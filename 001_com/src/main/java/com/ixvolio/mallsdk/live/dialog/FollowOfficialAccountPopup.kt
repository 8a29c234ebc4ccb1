/*
 * Centered popup that asks the user to follow an official account. When it is shown, it wires a
 * close icon and a "go" button. The go button copies a fixed text to the clipboard and then opens
 * another app's launcher activity. It scales in with an overshoot and fades out.
 */
package com.ixvolio.mallsdk.live.dialog

import android.animation.Animator
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.utils.copyToClipboard
import com.ixvolio.mallsdk.common.utils.showToast
import com.ixvolio.mallsdk.customview.button.StateButtonView
import com.ixvolio.mallsdk.razerdp.basepopup.BasePopupWindow
import com.ixvolio.mallsdk.razerdp.util.animation.AlphaConfig
import com.ixvolio.mallsdk.razerdp.util.animation.AnimationHelper
import com.ixvolio.mallsdk.razerdp.util.animation.ScaleConfig

/**
 * 关注公众号弹窗
 */
class FollowOfficialAccountPopup(context: Context?) : BasePopupWindow(context) {
    init {
        // A touch outside the popup both reaches through and dismisses it.
        setPopupGravity(Gravity.CENTER)
        setOutSideTouchable(true)
        setOutSideDismiss(true)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_follow_official_account)
    }

    override fun showPopupWindow() {
        super.showPopupWindow()
        // Listeners are set on every show, and setOnClickListener replaces the previous ones, so
        // they do not stack up.
        val closeImg = contentView.findViewById<ImageView>(R.id.close_img)
        val goBtn = contentView.findViewById<StateButtonView>(R.id.go_btn)
        closeImg.setOnClickListener {
            dismiss()
        }
        goBtn.setOnClickListener {
            // The app is launched only if the clipboard copy reports success.
            if(copyToClipboard("示例商城")) {
                try {
                    val intent = Intent(Intent.ACTION_MAIN)
                    val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    // NEW_TASK lets startActivity work even when the popup's context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.component = cmp
                    context?.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    showToast(msg = "检查到您手机没有安装微信")
                }
            }
        }
    }

    override fun onCreateShowAnimator(): Animator {
        return AnimationHelper.asAnimator()
            .withScale(ScaleConfig.CENTER)
            .toShow().also {
                // Takes 250 ms, and the overshoot makes the scale pass its end size briefly before
                // settling.
                it.duration = 250
                it.interpolator = OvershootInterpolator()
            }
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation()
            .withAlpha(AlphaConfig.OUT)
            .toDismiss().also {
                it.duration = 300
            }
    }
}
