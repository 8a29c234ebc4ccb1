/*
 * Carries a session id, a duration and two optional strings, and makes them Parcelable so the
 * object can be written to and restored from an Android Parcel. Field order is shared by
 * writeToParcel and the Parcel constructor.
 */
package com.ixvolio.mallsdk.live.model

import android.os.Parcel
import android.os.Parcelable

data class RecommendReplayInfo(
    var liveSessionId: String?,
    var durationTime: Long,
    var replayUrl: String?,
    var streamId: String?
): Parcelable {
    /**
     * Reads a string, a long, then two strings, mirroring writeToParcel; readString may return
     * null, which the nullable properties accept.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(liveSessionId)
        parcel.writeLong(durationTime)
        parcel.writeString(replayUrl)
        parcel.writeString(streamId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RecommendReplayInfo> {
        override fun createFromParcel(parcel: Parcel): RecommendReplayInfo {
            return RecommendReplayInfo(parcel)
        }

        override fun newArray(size: Int): Array<RecommendReplayInfo?> {
            return arrayOfNulls(size)
        }
    }
}
