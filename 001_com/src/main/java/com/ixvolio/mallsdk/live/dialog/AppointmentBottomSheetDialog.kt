/*
 * Shows a bottom sheet that displays the next session's icon and start time from the view model.
 * It offers two exits: leave at once, or add a calendar reminder for that session and then leave.
 * The static show reuses one instance and stores the view model on it before the fragment is
 * shown. onViewCreated reads that view model once, so it must be supplied through show before the
 * view is built. Either exit posts LivePlayFinishEvent and finishes the host activity, and a
 * ShowLiveRoomCompleteEvent dismisses the sheet.
 */
package com.ixvolio.mallsdk.live.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.google.gson.Gson
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.event.LivePlayFinishEvent
import com.ixvolio.mallsdk.common.event.ShowLiveRoomCompleteEvent
import com.ixvolio.mallsdk.common.net.HostUtils
import com.ixvolio.mallsdk.common.ui.BaseActivity
import com.ixvolio.mallsdk.common.ui.dialog.BaseBottomSheetDialogFragment
import com.ixvolio.mallsdk.common.utils.DateUtils
import com.ixvolio.mallsdk.common.utils.LiveCalendarUtil
import com.ixvolio.mallsdk.common.utils.SharedPreferencesUtils
import com.ixvolio.mallsdk.common.utils.showToast
import com.ixvolio.mallsdk.common.utils.glide.GlideUtils
import com.ixvolio.mallsdk.customview.button.StateButtonView
import com.ixvolio.mallsdk.live.RoomSheetViewModel
import com.ixvolio.mallsdk.mall.data.ReminderBean

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AppointmentBottomSheetDialog : BaseBottomSheetDialogFragment() {

    /**
     * Set only by show(manager, tag, viewModel). If it is null, the session views stay unfilled
     * and the preference key starts with "null".
     */
    private var viewModel: RoomSheetViewModel? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_appointment_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration lasts until onDestroy, so ShowLiveRoomCompleteEvent can dismiss the sheet
        // the whole time it exists.
        registerEventBus()

        val nextSessionInfo = viewModel?.nextAdvanceSessionInfo?.value
        nextSessionInfo?.let { session->
            GlideUtils.load(
                requireView().findViewById<ImageView>(R.id.room_avatar_img),
                session.roomIcon,
                R.drawable.ic_default_placeholder
            )
            // startTimeStamp is in milliseconds and the formatter is given seconds as a string,
            // e.g. 1700000000123 becomes "1700000000".
            val timeStr =  DateUtils.formatDateTime((session.startTimeStamp / 1000).toString())
            val tvNextTime = requireView().findViewById<TextView>(R.id.next_session_time_tv)
            tvNextTime.text = "下场直播 "+" ${timeStr}"
        }
        val exitBtn = requireView().findViewById<StateButtonView>(R.id.exit_btn)
        exitBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                exitLiveRoom()
            }
        })
        val appointmentAndExitBtn = requireView().findViewById<StateButtonView>(R.id.appointment_and_exit_btn)
        appointmentAndExitBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // nextSessionInfo is captured when the view is created. If it was null, the url
                // and reminder text contain "null" where the room values go, and both times fall
                // back to 0.
                val  url  = HostUtils.defaultH5Host + "/#/sharePackages/transfer/index?roomId=" + nextSessionInfo?.roomId
                val startTime=   nextSessionInfo?.startTimeStamp ?: 0L     //开始时间 (单位:毫秒)
                val endTime = nextSessionInfo?.endTimeStamp  ?: 0L    //结束时间 (单位:毫秒)
                val reminderBean = ReminderBean(
                    nextSessionInfo?.roomId,
                    nextSessionInfo?.roomName,
                    "看" + nextSessionInfo?.roomName,
                    "打开韩剧TV-韩品优选-韩品Live，快捷入口：$url",
                    startTime,
                    endTime
                )
                // The reminder is passed as JSON and the callback reports an Int code. 0 shows a
                // success toast and exits, 1 exits silently, and any other code shows a failure
                // toast and leaves the sheet and room open.
                LiveCalendarUtil.add(activity, Gson().toJson(reminderBean)) { code: Int ->
                    when(code) {
                        0 -> {//成功
                            showToast(msg = "加入日历提醒成功")
                            exitLiveRoom()
                        }
                        1 ->{
                            exitLiveRoom()
                        }
                        else -> {
                            showToast(msg = "加入日历提醒失败")
                        }
                    }
                }
            }
        })

        // The key joins the room id with today's formatted date, so it records one flag per room
        // per day, and reopening on the same day just writes true again.
        val date = DateUtils.formatDate(((System.currentTimeMillis() / 1000)).toString())
        SharedPreferencesUtils.saveValue("${viewModel?.mRoomID}_$date", true)

    }

    /**
     * The event is posted before finishing. If the fragment is detached, activity is null and only
     * the event is sent.
     */
    fun exitLiveRoom(){
        EventBus.getDefault().post(LivePlayFinishEvent())
        activity?.finish()
    }

    companion object {
        /**
         * One shared instance is reused by every show call until it is destroyed, so each call replaces its viewModel.
         */
        var bottomSheetDialog: AppointmentBottomSheetDialog ?= null
        fun show(activity: BaseActivity, viewModel: RoomSheetViewModel?) {
            if (null == bottomSheetDialog) {
                bottomSheetDialog = AppointmentBottomSheetDialog()
            }
            bottomSheetDialog?.also {
                it.show(activity.supportFragmentManager, "AppointmentBottomSheetDialog", viewModel)
            }
        }
    }

    /**
     * viewModel is stored before super.show because onViewCreated reads it when the view is built.
     * Calling this again on the shared instance replaces it.
     */
    fun show(manager: FragmentManager, tag: String?, viewModel: RoomSheetViewModel?) {
        this.viewModel = viewModel
        super.show(manager, tag)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
        // Clearing the shared instance makes the next static show create a fresh dialog.
        bottomSheetDialog = null
    }


    @Subscribe
    fun onShowLiveRoomCompleteEvent(event: ShowLiveRoomCompleteEvent) {
        dismiss()
    }

    /**
     * The isRegistered check prevents EventBus from throwing on a second registration of the same
     * subscriber.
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
}
