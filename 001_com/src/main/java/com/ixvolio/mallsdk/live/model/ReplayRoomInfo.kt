/*
 * Describes a replay room that Gson parses from JSON, where @SerializedName maps snake_case keys
 * onto properties, and lets the room travel in a Parcel. writeToParcel and the Parcel constructor
 * share one field order that must stay aligned. The boolean is stored as a byte, and the sticker
 * map is stored last.
 */
package com.ixvolio.mallsdk.live.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ReplayRoomInfo(
    var hasLiveQa: Boolean = false,
    var likeNum: Int = 0,
    @SerializedName("live_site")
    var liveSite: String?,
    var noticeMsg: String?,
    @SerializedName("room_desc")
    var desc: String?,
    @SerializedName("room_icon")
    var roomIcon: String?,
    @SerializedName("room_id")
    val roomId: String?,
    @SerializedName("room_name")
    var roomName: String?,
    var subtitle: String?,
    val viewsCount: Int = 0,
    var decalsInfoMap: HashMap<String, StickerItem>?,
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // True is written as 1 and false as 0. The constructor treats any nonzero byte as true.
        parcel.writeByte(if (hasLiveQa) 1 else 0)
        parcel.writeInt(likeNum)
        parcel.writeString(liveSite)
        parcel.writeString(noticeMsg)
        parcel.writeString(desc)
        parcel.writeString(roomIcon)
        parcel.writeString(roomId)
        parcel.writeString(roomName)
        parcel.writeString(subtitle)
        parcel.writeInt(viewsCount)
        // The map values are StickerItem objects, so Parcel.writeMap must be able to write each of
        // them.
        parcel.writeMap(decalsInfoMap)
    }
    /**
     * The arguments follow the writeToParcel order one for one. The cast restores the key and
     * value types of the map that readHashMap returns.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readHashMap(RoomInfo::class.java.classLoader) as? HashMap<String, StickerItem>
    )

    companion object CREATOR : Parcelable.Creator<ReplayRoomInfo> {
        override fun createFromParcel(parcel: Parcel): ReplayRoomInfo {
            return ReplayRoomInfo(parcel)
        }

        override fun newArray(size: Int): Array<ReplayRoomInfo?> {
            return arrayOfNulls(size)
        }
    }
}
