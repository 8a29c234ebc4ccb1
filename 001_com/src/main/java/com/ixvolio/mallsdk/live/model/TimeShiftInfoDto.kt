/*
 * Packs the two long fields into a Parcel and back, so the object can pass between Android
 * components.
 */
package com.ixvolio.mallsdk.live.model

import android.os.Parcel
import android.os.Parcelable

data class TimeShiftInfoDto(
    var playbackRelativeSeconds: Long,  // 相对回放开始时间的偏移秒数
    var startShowTimestamp: Long            // 主播开始直播时间戳
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them. Reordering either side would
     * swap the offset and the start time.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(playbackRelativeSeconds)
        parcel.writeLong(startShowTimestamp)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TimeShiftInfoDto> {
        override fun createFromParcel(parcel: Parcel): TimeShiftInfoDto {
            return TimeShiftInfoDto(parcel)
        }

        /**
         * Returns an array of nulls for the framework to fill.
         */
        override fun newArray(size: Int): Array<TimeShiftInfoDto?> {
            return arrayOfNulls(size)
        }
    }
}
