/*
 * Builds the screen shown after a live room ends. initialize inflates a collapsing-header layout
 * and binds observers on the shared LivePlayViewModel, so room info, online count, follow state,
 * the next scheduled session and the goods lists flow into views. It also wires buttons that post
 * EventBus events or call the view model. For a logged-in user it starts the room and next-session
 * loads. show then posts ShowLiveRoomCompleteEvent and requests either the closed-room or the
 * live-session goods, and the goods observers switch the header's scroll flags through lockScroll
 * and releaseScroll.
 */
package com.ixvolio.mallsdk.live.manage

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.gson.Gson
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.common.event.LivePlayFinishEvent
import com.ixvolio.mallsdk.common.event.OpenGoodsDetailEvent
import com.ixvolio.mallsdk.common.event.OpenHalfSizeGoodsDetailEvent
import com.ixvolio.mallsdk.common.event.ShowLiveRoomCompleteEvent
import com.ixvolio.mallsdk.common.net.HostUtils
import com.ixvolio.mallsdk.common.ui.BaseActivity
import com.ixvolio.mallsdk.common.ui.ScreenView
import com.ixvolio.mallsdk.common.utils.DateUtils
import com.ixvolio.mallsdk.common.utils.LiveCalendarUtil
import com.ixvolio.mallsdk.common.utils.ScreenUtils
import com.ixvolio.mallsdk.common.utils.countFormatTenThousand
import com.ixvolio.mallsdk.common.utils.getDp
import com.ixvolio.mallsdk.common.utils.gone
import com.ixvolio.mallsdk.common.utils.invisible
import com.ixvolio.mallsdk.common.utils.setMargins
import com.ixvolio.mallsdk.common.utils.showToast
import com.ixvolio.mallsdk.common.utils.visible
import com.ixvolio.mallsdk.common.utils.glide.GlideUtils
import com.ixvolio.mallsdk.customview.FollowAnimationButton
import com.ixvolio.mallsdk.customview.button.StateButtonView
import com.ixvolio.mallsdk.live.LivePlayViewModel
import com.ixvolio.mallsdk.live.adapter.ClosedRoomGoodsAdapter
import com.ixvolio.mallsdk.live.dialog.FollowOfficialAccountPopup
import com.ixvolio.mallsdk.live.helper.AppBarStateChangeListener
import com.ixvolio.mallsdk.live.model.GoodsInfo
import com.ixvolio.mallsdk.mall.data.ReminderBean

import org.greenrobot.eventbus.EventBus

/**
 * The view model is nullable and every use goes through a safe call, so with null no observers are
 * bound, no requests are made, and the follow and appointment buttons do nothing.
 */
class LiveRoomCompleteManager(
    activity: BaseActivity,
    val viewModel: LivePlayViewModel?
) : ScreenView(activity) {

    // The adapter's data setter is internal to the adapter library
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "INVISIBLE_SETTER")
    override fun initialize() {
        // Inflates the layout that all later containerView lookups in this class read from, so it
        // has to run before them.
        inflateRoot(R.layout.layout_live_room_complete)
        val statusHeight = ScreenUtils.getStatusHeight(activity)
        // Top padding is the status bar height plus 10dp, so the toolbar clears the status bar;
        // for example, a 24dp status bar gives 34dp of padding.
        containerView.findViewById<Toolbar>(R.id.toolBar)
            .setPadding(0, statusHeight + 10.getDp(), 0, 0)
        setMargins(containerView.findViewById<Toolbar>(R.id.toolBar), 0, 0, 0, 10.getDp())

        // COLLAPSED hides the room info with invisible, which keeps its space, and any state other
        // than EXPANDED or COLLAPSED shows it again; EXPANDED leaves the visibility unchanged.
        containerView.findViewById<AppBarLayout>(R.id.appbar_ly).addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
                when(state){
                    State.EXPANDED->{
                    }
                    State.COLLAPSED->{
                        containerView.findViewById<LinearLayout>(R.id.live_room_info_ly).invisible()
                    }
                    else -> {
                        containerView.findViewById<LinearLayout>(R.id.live_room_info_ly).visible()
                    }
                }
            }
        })

        // A click on the item body opens the half-size goods detail. Clicks on the image or name
        // registered below open the full detail instead, and both paths send the same analytics
        // key.
        val goodsAdapter = ClosedRoomGoodsAdapter(ArrayList()) { goodsInfo ->
            viewModel?.sendAnalyWeb("liveEnd_clickGood")
            EventBus.getDefault().post(OpenHalfSizeGoodsDetailEvent(goodsInfo))
        }
        goodsAdapter.addChildClickViewIds(R.id.goods_img, R.id.goods_name_tv)
        //列表视频商品 跳转
        goodsAdapter.setOnItemChildClickListener { adapter, view, position ->
            viewModel?.sendAnalyWeb("liveEnd_clickGood")
            // The position indexes adapter.data, which the two goods observers below replace on
            // each emission.
            val goodsInfo = adapter.data[position] as GoodsInfo
            EventBus.getDefault().post(OpenGoodsDetailEvent(goodsInfo))
        }
        containerView.findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(context)
            adapter = goodsAdapter
        }

        viewModel?.apply {
            // The online count is seeded from the room only while it has no value, so a later room
            // refresh does not overwrite a count that was already set.
            mRoomInfo.observe(activity, Observer { room ->
                if (onlineCount.value == null) {
                    onlineCount.value = room.onlineCount
                }
                room.let {
                    GlideUtils.loadCircle(
                        containerView.findViewById(R.id.live_room_img),
                        room.roomIcon,
                        R.drawable.ic_default_placeholder,
                        R.drawable.ic_default_placeholder
                    )

                    GlideUtils.load(
                        containerView.findViewById(R.id.live_room_big_img),
                        room.roomIcon,
                        R.drawable.ic_default_placeholder,
                        5f
                    )

                    containerView.findViewById<TextView>(R.id.room_name_tv).text =
                        room.roomName ?: ""

                    // The site label is written only for a non-empty value; otherwise the view
                    // keeps whatever text it already had.
                    room.liveSite?.let {
                        if (it.isNotEmpty()) {
                            containerView.findViewById<TextView>(R.id.live_site_tv).text = "$it | "
                        }
                    }
                }
            })

            // Both this observer and the goodsList one feed the same adapter and card, so
            // whichever emits last decides what is shown. An empty or null list hides the card and
            // locks the header scroll.
            closedRoomGoodsList.observe(activity, Observer { goodsList ->
                if (goodsList.isNullOrEmpty()) {
                    containerView.findViewById<CardView>(R.id.cardView).gone()
                    this@LiveRoomCompleteManager.lockScroll()
                } else {
                    // toMutableList gives the adapter its own copy, so it does not hold the list
                    // stored in the LiveData.
                    goodsAdapter.data = goodsList.toMutableList()
                    containerView.findViewById<CardView>(R.id.cardView).visible()
                    this@LiveRoomCompleteManager.releaseScroll()
                }
                goodsAdapter.notifyDataSetChanged()
            })

            goodsList.observe(activity, Observer { goodsList ->
                if (goodsList.isNullOrEmpty()) {
                    containerView.findViewById<CardView>(R.id.cardView).gone()
                    this@LiveRoomCompleteManager.lockScroll()
                } else {
                    goodsAdapter.data = goodsList.toMutableList()
                    containerView.findViewById<CardView>(R.id.cardView).visible()
                    this@LiveRoomCompleteManager.releaseScroll()
                }
                goodsAdapter.notifyDataSetChanged()
            })
            //直播在线人数
            onlineCount.observe(activity, Observer {
                updateOnLineCount(it)
            })

            // A status of 1 hides the follow button; any other value, including 0, shows it.
            followStatus.observe(activity, Observer {
                containerView.findViewById<FollowAnimationButton>(R.id.follow_btn).visibility =
                    if (it == 1) View.GONE else View.VISIBLE
            })

            nextAdvanceSessionInfo.observe(activity, Observer {
                val currTime = System.currentTimeMillis()
                // 直播信息不存在，或直播已经开始
                if (it == null || (it.startTimeStamp - currTime <= 0)) {
                    containerView.findViewById<LinearLayout>(R.id.next_live_notice_ly).gone()
                    containerView.findViewById<StateButtonView>(R.id.appointment_btn).gone()
                } else {
                    // startTimeStamp is compared in milliseconds above, and is divided by 1000 and
                    // passed as a string for formatting.
                    val content = DateUtils.formatDateTime("${it.startTimeStamp / 1000}")
                    containerView.findViewById<TextView>(R.id.next_session_date_tv).text =
                        "$content 开播"
                    containerView.findViewById<LinearLayout>(R.id.next_live_notice_ly).visible()
                    containerView.findViewById<StateButtonView>(R.id.appointment_btn).visible()


                    // The link carries the room id and is placed in the reminder's description
                    // text.
                    val url = HostUtils.defaultH5Host + "/#/sharePackages/transfer/index?roomId=${it.roomId}"
                    // The same Gson JSON of this bean is used for the existence check and for the
                    // add call, so both refer to the same reminder content.
                    val reminderBean = ReminderBean(
                        it.roomId,
                        it.roomName,
                        "看${it.roomName}",
                        "打开星河影视-星选好物-星河直播，快捷入口：$url",
                        it.startTimeStamp,
                        it.endTimeStamp
                    )
                    //是否已添加过提醒
                    val isEventAlreadyExist = LiveCalendarUtil.isEventAlreadyExist(activity,
                        Gson().toJson(reminderBean))
                    // The check returns a nullable Boolean, and null is treated like false, so the
                    // button stays enabled.
                    if(isEventAlreadyExist!=null && isEventAlreadyExist){
                        containerView.findViewById<StateButtonView>(R.id.appointment_btn).text="已预约"
                        containerView.findViewById<StateButtonView>(R.id.appointment_btn).isEnabled=false
                    }
                    containerView.findViewById<StateButtonView>(R.id.appointment_btn).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {

                            //是否开启系统日历权限成功  0，添加成功  1、系统日历中已有相同内容过。提示（“已预约”）；
                            LiveCalendarUtil.add(activity,Gson().toJson(reminderBean)){
                                // Following the comment above, 0 means the event was added and 1
                                // means it already existed. Both mark the button as booked and
                                // disable it; any other code only shows the failure toast.
                                when(it){
                                    0->{
                                        showToast(msg = "加入日历提醒成功")
                                        containerView.findViewById<StateButtonView>(R.id.appointment_btn).text="已预约"
                                        containerView.findViewById<StateButtonView>(R.id.appointment_btn).isEnabled=false
                                    }
                                    1->{
                                        showToast(msg = "已预约过")
                                        containerView.findViewById<StateButtonView>(R.id.appointment_btn).text="已预约"
                                        containerView.findViewById<StateButtonView>(R.id.appointment_btn).isEnabled=false
                                    }
                                    else->{
                                        showToast(msg = "加入日历提醒失败")
                                    }
                                }
                            }
                        }
                    })
                }
            })
        }
        //关闭
        containerView.findViewById<ImageView>(R.id.live_close_btn).setOnClickListener {
            // LivePlayFinishEvent is posted before the activity finishes, so subscribers get it
            // while the activity still exists.
            EventBus.getDefault().post(LivePlayFinishEvent())
            activity.finish()
        }
        //关注公众号
        containerView.findViewById<StateButtonView>(R.id.follow_official_account_btn).setOnClickListener {
            FollowOfficialAccountPopup(activity).showPopupWindow()
        }
        //关注
        containerView.findViewById<FollowAnimationButton>(R.id.follow_btn).setOnClickListener {
            // Requires login and no running animation, which prevents a second follow request
            // while one animation is playing. followStatus becomes 1 only when the animation ends,
            // and the observer above then hides the button.
            if (MallContext.isLogin() && !containerView.findViewById<FollowAnimationButton>(R.id.follow_btn).isAnimating) {
                viewModel?.follow {
                    containerView.findViewById<FollowAnimationButton>(R.id.follow_btn).startFollowAnimation {
                        viewModel.followStatus.value = 1
                    }
                }
            }
        }

        // Logged-out users get no room or next-session load, and the follow, notice and
        // appointment views are hidden up front.
        if (MallContext.isLogin(false)) {
            viewModel?.getRoomInfoByUser()
            viewModel?.nextAdvanceSessionInfo()
        } else {
            containerView.findViewById<FollowAnimationButton>(R.id.follow_btn).gone()
            containerView.findViewById<LinearLayout>(R.id.next_live_notice_ly).gone()
            containerView.findViewById<StateButtonView>(R.id.appointment_btn).gone()
        }
    }


    override fun show() {
        super.show()
        EventBus.getDefault().post(ShowLiveRoomCompleteEvent())
        // Closed-room goods are fetched only when room info is present and isOnLive is false.
        // Missing room info or a live room falls back to the live-session goods.
        if(viewModel?.mRoomInfo?.value!=null && viewModel.mRoomInfo!!.value!=null && !viewModel?.mRoomInfo!!.value!!.isOnLive){
            //直播结束
            viewModel?.fetchClosedRoomGoods()
        }else{
            viewModel?.fetchLiveSessionGoods()
        }
    }

    /**
     * Returning false means a back press does not hide this screen.
     */
    override fun enableBackPressHide(): Boolean = false


    private fun updateOnLineCount(onlineCount: Int) {
        // The count is formatted by countFormatTenThousand before the suffix is appended.
        containerView.findViewById<TextView>(R.id.online_count_tv).text =
            onlineCount.countFormatTenThousand() + "人看过"
    }

    /**
     * Sets only EXIT_UNTIL_COLLAPSED, without SCROLL, so the header no longer scrolls with the
     * content. This is used when there are no goods to scroll.
     */
    private fun lockScroll() {
        val collapsingToolbarLayout =
            containerView.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_ly)
        val params = collapsingToolbarLayout.layoutParams as AppBarLayout.LayoutParams
        params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        // The params are reassigned to the view so the changed scroll flags are applied.
        containerView.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_ly)
            .layoutParams = params
    }

    private fun releaseScroll() {
        val collapsingToolbarLayout =
            containerView.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_ly)
        val params = collapsingToolbarLayout.layoutParams as AppBarLayout.LayoutParams
        // SCROLL combined with EXIT_UNTIL_COLLAPSED lets the header scroll away only down to its
        // collapsed minimum height, so the toolbar stays visible over the goods list.
        params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        containerView.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_ly)
            .layoutParams = params
    }

}
