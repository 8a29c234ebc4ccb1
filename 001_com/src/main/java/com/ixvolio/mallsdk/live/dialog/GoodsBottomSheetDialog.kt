/*
 * Shows the live room's goods list as a bottom sheet and hands buyer actions to other screens
 * through EventBus events or by starting MallActivity. A caller opens it through the companion
 * show, which keeps one shared instance and stores the RoomSheetViewModel before the fragment is
 * shown. onViewCreated then builds the adapter, binds the view model's LiveData to the list, count
 * and coupon card, and calls refreshData to fetch both lists. The sheet stays subscribed to events
 * from onViewCreated until onDestroy, which also clears the shared instance.
 */
package com.ixvolio.mallsdk.live.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.common.event.OpenGoodsDetailEvent
import com.ixvolio.mallsdk.common.event.OpenHalfSizeGoodsDetailEvent
import com.ixvolio.mallsdk.common.event.ShowLiveRoomCompleteEvent
import com.ixvolio.mallsdk.common.net.Api
import com.ixvolio.mallsdk.common.ui.dialog.BaseBottomSheetDialogFragment
import com.ixvolio.mallsdk.common.utils.gone
import com.ixvolio.mallsdk.common.utils.visible
import com.ixvolio.mallsdk.customview.button.StateButtonView
import com.ixvolio.mallsdk.live.LivePlayViewModel
import com.ixvolio.mallsdk.live.RoomSheetViewModel
import com.ixvolio.mallsdk.live.adapter.GoodsAdapter
import com.ixvolio.mallsdk.live.model.CouponEntity
import com.ixvolio.mallsdk.mall.MallActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 商品列表底部
 */
class GoodsBottomSheetDialog : BaseBottomSheetDialogFragment() {
    internal var viewModel: RoomSheetViewModel? = null

    companion object {
        /**
         * Shared instance reused by later show calls until onDestroy sets it back to null.
         */
        var bottomSheetDialog: GoodsBottomSheetDialog? = null
        /**
         * A repeated call reuses the cached sheet and replaces its view model before showing it
         * again.
         */
        fun show(fragmentManager: FragmentManager, viewModel: RoomSheetViewModel?) {
            if (bottomSheetDialog == null) {
                bottomSheetDialog = GoodsBottomSheetDialog()
            }
            bottomSheetDialog?.show(fragmentManager, "GoodsBottomSheetDialog", viewModel)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A dim amount of 0 leaves the screen behind the sheet undarkened; the safe calls skip
        // this if no window exists yet.
        dialog?.window?.setDimAmount(0f)
        return inflater.inflate(R.layout.layout_goods_bottom_sheet, container, false)
    }

    // The adapter's data setter is internal to the adapter library
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerEventBus()
        // The cart and order buttons open a mall page only for a logged-in user; otherwise the tap
        // just closes the sheet.
        requireView().findViewById<StateButtonView>(R.id.shopping_cart_tv)
            .setOnClickListener {
                if (MallContext.isLogin()) {
                    context?.let {
                        viewModel?.sendAnalyWeb("live_clickShopbagCart")
                        MallActivity.startActivity(it, Api.CART_HOME)
                    }
                } else {
                    dismiss()
                }
            }
        requireView().findViewById<StateButtonView>(R.id.order_tv)
            .setOnClickListener {
                if (MallContext.isLogin()) {
                    context?.let {
                        viewModel?.sendAnalyWeb("live_clickShopbagOrder")
                        MallActivity.startActivity(it, Api.ORDER_LIST)
                    }
                } else {
                    dismiss()
                }
            }
        // The adapter starts from a copy of the current goods list. Its callback gets the tapped
        // item and posts a half-size detail event. The cast yields null when the view model is not
        // a LivePlayViewModel.
        val adapter = GoodsAdapter(viewModel?.goodsList?.value?.toMutableList(), viewModel as? LivePlayViewModel) {
            if (MallContext.isLogin()) {
                viewModel?.sendAnalyWeb("live_clickShopbagBuy")
                EventBus.getDefault().post(OpenHalfSizeGoodsDetailEvent(it))
            } else {
                dismiss()
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            viewModel?.sendAnalyWeb("live_clickShopbagGood")
            // A tap on the row itself, rather than its buy action, posts the full detail event for
            // the item at that position.
            EventBus.getDefault().post(OpenGoodsDetailEvent(adapter.data[position]))
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.adapter = adapter

        viewModel?.apply {
            // Every new list replaces the adapter data and updates the header count. For example,
            // three goods give "全部商品（3）" and hide the empty text, while a null or empty list gives
            // 0 and shows it.
            goodsList.observe(this@GoodsBottomSheetDialog) {
                adapter.setList(it)
                adapter.notifyDataSetChanged()
                if (it == null || it.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.goods_sum_tv).text =
                        "全部商品（${0}）"

                    requireView().findViewById<TextView>(R.id.empty_tv).visible()
                } else {
                    requireView().findViewById<TextView>(R.id.goods_sum_tv).text =
                        "全部商品（${it.size}）"
                    requireView().findViewById<TextView>(R.id.empty_tv).gone()
                }
            }
            couponList.observe(
                this@GoodsBottomSheetDialog,
                GoodsBottomSheetDialogCouponObserver(this@GoodsBottomSheetDialog, adapter)
            )
            (this as? LivePlayViewModel)?.activeGoods?.observe(this@GoodsBottomSheetDialog) {
                if (isVisible) {
                    refreshData()
                }
            }
        }
        // The first fetch runs after the observers are attached, so its results reach the list and
        // the coupon card.
        refreshData()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
        bottomSheetDialog = null
    }

    private fun refreshData() {
        viewModel?.fetchLiveSessionGoods()
        viewModel?.getCouponListByLiveSession()
    }

    /**
     * The view is inflated without a parent, so it has no layout params until a LinearLayout adds
     * it.
     */
    fun createCouponView(coupon: CouponEntity): View {
        val ly =
            LayoutInflater.from(context).inflate(R.layout.layout_coupon,
                null, false)
        ly.findViewById<TextView>(R.id.coupon_content_txt).text = coupon.couponInfo.toString()
        return ly
    }

    /**
     * The view model must be set before super.show, because onViewCreated reads it to build the
     * adapter and observers.
     */
    fun show(manager: FragmentManager, tag: String?, viewModel: RoomSheetViewModel?) {
        this.viewModel = viewModel
        super.show(manager, tag)
    }

    /**
     * The check avoids registering twice, which EventBus rejects with an exception.
     */
    private fun registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }


    private fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * When the live room reports it is complete, the sheet closes; this only arrives while
     * registered.
     */
    @Subscribe
    fun onShowLiveRoomCompleteEvent(event: ShowLiveRoomCompleteEvent) {
        dismiss()
    }


}
