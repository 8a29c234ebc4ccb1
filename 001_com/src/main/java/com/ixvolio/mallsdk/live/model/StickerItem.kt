/*
 * Sticker data that can pass through a Parcel. writeToParcel and the Parcel constructor must keep
 * the same field order (long, int, string, int), because a Parcel carries no field names.
 */
package com.ixvolio.mallsdk.live.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 直播间贴片. Shown only when decalsId is non-zero, status is 1 and url is set.
 * Parcelable because RoomInfo and ReplayRoomInfo write their decalsInfoMap into a Parcel.
 */
data class StickerItem(
    var decalsId: Long,
    var status: Int, // 1：显示
    var url: String?, // 贴片图片
    var positionType: Int // 0：顶部 1：底部
) : Parcelable {

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(decalsId)
        parcel.writeInt(status)
        parcel.writeString(url)
        parcel.writeInt(positionType)
    }

    override fun describeContents(): Int {
        // 0: the parcel holds no file descriptors.
        return 0
    }

    /**
     * Named CREATOR so Kotlin emits the static CREATOR field that Android looks up to rebuild the
     * object.
     */
    companion object CREATOR : Parcelable.Creator<StickerItem> {
        override fun createFromParcel(parcel: Parcel): StickerItem {
            return StickerItem(parcel)
        }

        override fun newArray(size: Int): Array<StickerItem?> {
            return arrayOfNulls(size)
        }
    }
}
