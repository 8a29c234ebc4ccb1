/*
 * Bottom sheet that lets the user add the user named in its title to, or remove them from, a
 * blacklist held by LivePlayViewModel. The caller passes the nickname, user id and view model
 * through show(), which stores them before the fragment is shown so onViewCreated can read them.
 * All three action buttons start hidden, and the blacklist lookup then decides whether the two add
 * buttons or the single remove button become visible. Each action calls the view model and, in its
 * completion lambda, shows a toast and closes the sheet.
 */
package com.ixvolio.mallsdk.live.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.ui.dialog.BaseBottomSheetDialogFragment
import com.ixvolio.mallsdk.common.utils.gone
import com.ixvolio.mallsdk.common.utils.visible
import com.ixvolio.mallsdk.live.LivePlayViewModel
import com.ixvolio.mallsdk.webview.utils.ToastUtils

/**
 * 黑名单弹窗
 */
class BlackBottomSheetDialog: BaseBottomSheetDialogFragment() {
    /**
     * These three fields are not saved to a Bundle, so they hold real values only on an instance
     * shown through show().
     */
    private var nickName = ""
    private var userId = ""
    /**
     * Nullable: when it is null every action and the blacklist lookup are skipped, leaving only
     * the cancel button visible.
     */
    private var viewModel: LivePlayViewModel? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_black_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hiding every action first keeps the user from tapping one before the blacklist answer
        // decides which actions fit.
        requireView().findViewById<FrameLayout>(R.id.add_black_1_hour_btn).gone()
        requireView().findViewById<FrameLayout>(R.id.add_black_forever_btn).gone()
        requireView().findViewById<FrameLayout>(R.id.remove_black_btn).gone()
        requireView().findViewById<TextView>(R.id.title_tv).text = "对 $nickName"
        requireView().findViewById<FrameLayout>(R.id.cancel_btn).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<FrameLayout>(R.id.add_black_1_hour_btn).setOnClickListener {
            // Type 2 here and type 1 on the next button are the only difference between the two
            // add actions.
            viewModel?.addBlackList(userId = userId, type = 2) {
                ToastUtils.showToast("加入黑名单成功")
                dismiss()
            }
        }
        requireView().findViewById<FrameLayout>(R.id.add_black_forever_btn).setOnClickListener {
            viewModel?.addBlackList(userId = userId, type = 1) {
                ToastUtils.showToast("加入黑名单成功")
                dismiss()
            }
        }
        requireView().findViewById<FrameLayout>(R.id.remove_black_btn).setOnClickListener {
            viewModel?.unBlack(userId) {
                ToastUtils.showToast("移出黑名单成功")
                dismiss()
            }
        }
        // The visible actions depend on whether userId already appears in the current list. For
        // example, with userId "42" and entries for "7" and "42", the filter keeps one entry, so
        // only the remove button shows. A null or empty list shows the add buttons.
        viewModel?.currentBlackList {
            if(it.isNullOrEmpty()) {
                requireView().findViewById<FrameLayout>(R.id.add_black_1_hour_btn).visible()
                requireView().findViewById<FrameLayout>(R.id.add_black_forever_btn).visible()
                requireView().findViewById<FrameLayout>(R.id.remove_black_btn).gone()
            }else {
                val filter = it.filter {black ->
                    black.userId == userId
                }
                if(filter.isNotEmpty()) {
                    requireView().findViewById<FrameLayout>(R.id.add_black_1_hour_btn).gone()
                    requireView().findViewById<FrameLayout>(R.id.add_black_forever_btn).gone()
                    requireView().findViewById<FrameLayout>(R.id.remove_black_btn).visible()
                }else {
                    requireView().findViewById<FrameLayout>(R.id.add_black_1_hour_btn).visible()
                    requireView().findViewById<FrameLayout>(R.id.add_black_forever_btn).visible()
                    requireView().findViewById<FrameLayout>(R.id.remove_black_btn).gone()
                }
            }
        }
    }

    /**
     * Sets the fields before super.show so they are in place when onViewCreated runs.
     */
    fun show(manager: FragmentManager, tag: String?, nickName: String, userId: String, viewModel: LivePlayViewModel?) {
        this.viewModel = viewModel
        this.nickName = nickName
        this.userId = userId
        super.show(manager, tag)
    }

    companion object {
        /**
         * Creates a fresh dialog on each call and always uses the same fragment tag.
         */
        fun show(fragmentManager: FragmentManager, nickName: String, userId: String, viewModel: LivePlayViewModel?) {
            BlackBottomSheetDialog().apply {
                show(fragmentManager, "BlackBottomSheetDialog", nickName, userId, viewModel)
            }
        }
    }
}
