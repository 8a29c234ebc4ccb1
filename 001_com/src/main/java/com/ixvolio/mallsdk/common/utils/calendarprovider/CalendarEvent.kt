package com.ixvolio.mallsdk.common.utils.calendarprovider

/**
 * An event for the system calendar. Times are epoch milliseconds; advanceTime is the reminder's lead in
 * minutes (see AdvanceTime); an empty rRule means a single event.
 */
data class CalendarEvent(
    val title: String?,
    val description: String?,
    val eventLocation: String?,
    val start: Long,
    val end: Long,
    val advanceTime: Int,
    val rRule: String?
)
