/*
 * Handles taps on the appointment button after a live room ends: it logs an analytics event, hands
 * the reminder to LiveCalendarUtil.add as Gson JSON, and updates the button from the returned
 * code.
 */
package com.ixvolio.mallsdk.live.manage

import android.view.View
import com.google.gson.Gson
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.utils.LiveCalendarUtil
import com.ixvolio.mallsdk.common.utils.showToast
import com.ixvolio.mallsdk.customview.button.StateButtonView
import com.ixvolio.mallsdk.mall.data.ReminderBean

class AppointmentClickListener(private val manager: LiveRoomCompleteManager, private val reminder: ReminderBean) : View.OnClickListener {

    override fun onClick(v: View?) {
        manager.viewModel?.sendAnalyWeb("liveEnd_clickLiveAppoint")
        LiveCalendarUtil.add(manager.activity,
                Gson().toJson(reminder)) { code: Int ->
            when (code) {
                // Code 0 (added) relabels and disables the button so it can't be booked again.
                0 -> {
                    showToast(msg = "加入日历提醒成功")
                    manager.containerView.findViewById<StateButtonView>(R.id.appointment_btn).text = "已预约"
                    manager.containerView.findViewById<StateButtonView>(R.id.appointment_btn).isEnabled = false
                }
                // Code 1 (already booked) gives the button the same disabled state.
                1 -> {
                    showToast(msg = "已预约过")
                    manager.containerView.findViewById<StateButtonView>(R.id.appointment_btn).text = "已预约"
                    manager.containerView.findViewById<StateButtonView>(R.id.appointment_btn).isEnabled = false
                }
                else -> {
                    // Any other code leaves the button enabled.
                    showToast(msg = "加入日历提醒失败")
                }
            }

        }
    }

}
