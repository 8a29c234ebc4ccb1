/*
 * Keeps a process-wide, weakly held list of activities so that stacked pages of one class can be
 * closed together. Pages register through addActivity, and finishActivityExcludeCurrent later
 * prunes closed ones, finishes the older pages of a class and keeps the newest. Both methods lock
 * the single instance.
 */
package com.ixvolio.mallsdk.common

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Remembers the SDK's open screens (weakly, so a destroyed one is not kept alive).
 */
class FinishActivityManager private constructor() {

    private val activities = mutableListOf<WeakReference<Activity>>()

    @Synchronized
    fun addActivity(activity: Activity) {
        activities.removeAll { it.get() == null || it.get()!!.isDestroyed }
        activities.add(WeakReference(activity))
    }

    /**
     * Finishes the remembered screens of class cls except the most recently added open one (the
     * current page), e.g. the mall pages opened under it; closed screens are forgotten first.
     */
    @Synchronized
    fun finishActivityExcludeCurrent(cls: Class<*>) {
        activities.removeAll { it.get()?.run { isFinishing || isDestroyed } ?: true }
        // Matching is by exact class. E.g. pages A, B and C of cls added in that order: A and B
        // are finished and C stays.
        val older = activities.filter { it.get()?.javaClass == cls }.dropLast(1)
        older.forEach { it.get()?.finish() }
        activities.removeAll(older)
    }

    companion object {
        private val manager = FinishActivityManager()

        @JvmStatic
        fun getManager(): FinishActivityManager = manager
    }
}
