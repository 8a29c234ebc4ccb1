/*
 * Adds and checks live-session reminders in the device calendar: the JSON is parsed with Gson into
 * a ReminderBean, whose times and title go to CalendarProviderManager. add asks for the calendar
 * permissions through PermissionsUtils first, while isEventAlreadyExist only checks the read
 * permission and never asks.
 */
package com.ixvolio.mallsdk.common.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.ixvolio.mallsdk.common.utils.calendarprovider.AdvanceTime
import com.ixvolio.mallsdk.common.utils.calendarprovider.CalendarEvent
import com.ixvolio.mallsdk.common.utils.calendarprovider.CalendarProviderManager
import com.ixvolio.mallsdk.mall.data.ReminderBean

/**
 * Live-session reminders in the system calendar; the JSON is a ReminderBean.
 */
object LiveCalendarUtil {

    /**
     * Asks for the calendar permissions, then adds the reminder. The callback gets 0 when added, 1 when the
     * calendar already has it, -1 when it failed or the permissions were refused.
     */
    fun add(activity: Activity?, json: String?, callback: (code: Int) -> Unit) {
        if (activity == null || json == null) {
            // Reported at once, before asking for any permission.
            callback(-1)
            return
        }
        // passPermissons runs right away when both permissions are held, else later, when the
        // permission answer arrives.
        PermissionsUtils.getInstance().chekPermissions(activity,
            arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR),
            object : PermissionsUtils.IPermissionsResult {
                override fun passPermissons() {
                    val code = try {
                        // JSON that parses to null throws on the property reads below, which the
                        // catch turns into -1.
                        val reminder = Gson().fromJson(json, ReminderBean::class.java)
                        // Checked first, so the same session is not added twice; a match needs the
                        // same begin, end and title.
                        if (CalendarProviderManager.isEventAlreadyExist(
                                activity, reminder.beginTimeMillis, reminder.endTimeMillis, reminder.title
                            )
                        ) {
                            1
                        } else if (CalendarProviderManager.addCalendarEvent(activity, reminder.toCalendarEvent()) == 0) {
                            0
                        } else {
                            -1
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -1
                    }
                    callback(code)
                }

                override fun forbitPermissons() {
                    callback(-1)
                }
            })
    }

    /** Whether the calendar has the reminder; null when it can't be told (no permission, bad JSON). */
    fun isEventAlreadyExist(activity: Activity?, json: String?): Boolean? {
        if (activity == null || json == null) return null
        // Checking without asking keeps this call synchronous.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR)
            != PackageManager.PERMISSION_GRANTED
        ) return null
        return try {
            val reminder = Gson().fromJson(json, ReminderBean::class.java)
            CalendarProviderManager.isEventAlreadyExist(
                activity, reminder.beginTimeMillis, reminder.endTimeMillis, reminder.title
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Title, description and both times come from the bean, with AdvanceTime.FIVE_MINUTES and two
     * string fields left empty.
     */
    private fun ReminderBean.toCalendarEvent() =
        CalendarEvent(title, description, "", beginTimeMillis, endTimeMillis, AdvanceTime.FIVE_MINUTES, "")
}
