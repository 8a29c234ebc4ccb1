/*
 * Bottom-sheet dialog fragment that shows a web page by embedding a MallFragment for a given URL.
 * Callers use loadUrl, which stores the URL both in a field and in the arguments and then shows
 * the sheet. onViewCreated builds the child fragment from either source, and onStart stretches the
 * sheet and sets its peek height so the collapsed state is as tall as the display.
 */
package com.ixvolio.mallsdk.live.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.ui.dialog.BaseBottomSheetDialogFragment
import com.ixvolio.mallsdk.common.utils.ScreenUtils
import com.ixvolio.mallsdk.mall.MallFragment

class LiveRoomWebBottomSheetDialog : BaseBottomSheetDialogFragment() {

    /**
     * Set only by loadUrl; it is null after the fragment is recreated, which is why the arguments
     * copy exists.
     */
    private var url: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_live_room_web, container, false)
    }

    private var mallFragment: MallFragment? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // url must be set through loadUrl before the view is created; a recreated sheet reads it
        // back from its arguments.
        mallFragment = MallFragment.newInstance(url ?: requireArguments().getString(MallFragment.EXTRA_URL)!!, true)
        // replace keeps a single MallFragment in the container even if the view is created again.
        childFragmentManager.beginTransaction()
            .replace(R.id.mall_frag_container, mallFragment!!)
            .commit()
    }

    fun loadUrl(manager: FragmentManager, url: String) {
        this.url = url
        arguments = Bundle().apply { putString(MallFragment.EXTRA_URL, url) }
        super.show(manager, "LiveRoomWebBottomSheetDialog")
    }

    override fun onStart() {
        super.onStart()
        // Sizing runs in onStart because the dialog and its window exist by then;
        // design_bottom_sheet is the Material bottom-sheet container whose layout height is
        // overridden here.
        val dialogHeight: Int = getDialogHeight(context!!)
        dialog?.setCanceledOnTouchOutside(true)
        val window = dialog?.window!!
        window.setGravity(Gravity.BOTTOM)
        val bottomSheetDialog: BottomSheetDialog =
            dialog as BottomSheetDialog
        val bottomSheet: View = bottomSheetDialog.window!!.findViewById(R.id.design_bottom_sheet)
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = dialogHeight
        bottomSheet.layoutParams = layoutParams
        // Clears the default sheet background so only the embedded content is drawn.
        bottomSheet.setBackgroundResource(R.color.transparent)
        val behavior = BottomSheetBehavior.from(bottomSheet)
        // Peek height equals the whole display height, so the collapsed sheet is already as tall
        // as the screen.
        behavior.peekHeight = getPeekHeight()
    }

    protected fun getScreenHeight(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return wm.defaultDisplay.height
    }


    open fun getDialogHeight(context: Context): Int {
        // Screen height plus status-bar height, so the sheet also covers the status-bar area.
        return ScreenUtils.getScreenHeight(context) + ScreenUtils.getStatusHeight(context) //设置成全屏
    }


    open fun getPeekHeight(): Int {
        return getScreenHeight(context!!) * 1
    }

}
