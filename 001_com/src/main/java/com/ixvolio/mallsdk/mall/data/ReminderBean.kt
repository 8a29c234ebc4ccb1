/*
 * Holds nullable room and text fields plus required Long begin and end times.
 */
package com.ixvolio.mallsdk.mall.data

data class ReminderBean(
    val roomId: String?,
    val roomName: String?,
    val title: String?,
    val description: String?,
    val beginTimeMillis: Long,
    val endTimeMillis: Long
)
