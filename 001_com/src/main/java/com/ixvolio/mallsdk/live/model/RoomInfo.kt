/*
 * Holds one live room's data, filled by Gson from JSON (the SerializedName keys map the snake_case
 * fields) and passed between Android components as a Parcelable. The parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, and CREATOR rebuilds rooms through that
 * constructor. The host's session data stays a raw JSON string until getSessionInfo parses it.
 */
package com.ixvolio.mallsdk.live.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * 直播间信息
 */
data class RoomInfo(
    var uid: Long,
    //直播标题
    var subtitle: String?,
    //房间ID
    @SerializedName("room_id") val roomId: String?,
    //房间名称
    @SerializedName("room_name") var roomName: String?,
    //房间描述
    @SerializedName("room_desc") var desc: String?,
    //房间头图
    @SerializedName("room_icon") var roomIcon: String?,
    //在线人数
    @SerializedName("online_count") val onlineCount: Int = 0,
    //直播状态 1：已开播
    var status: Int = 0,
    //主播信息（JSON）
    var sessionInfo: String?,
    //贴片
    var decalsInfoMap: HashMap<String, StickerItem>?,
    //直播地址
    @SerializedName("live_site") var liveSite: String?,
    //点赞数量
    var likeNum: Int = 0,
    //公告消息
    var noticeMsg: String?,
    var hasLiveQa: Boolean = false,
    //回放信息（未开播时）
    var recommendReplayInfo: RecommendReplayInfo? = null
) : Parcelable {

    /**
     * Only a status of exactly 1 counts as live, so the default 0 and any other code read as not
     * live.
     */
    val isOnLive: Boolean
        get() = status == 1

    /**
     * 将 sessionInfo 的 JSON 解析为 SessionInfo，为空或解析失败时返回 null
     */
    fun getSessionInfo(): SessionInfo? {
        if (sessionInfo.isNullOrEmpty()) {
            return null
        }
        return try {
            // Each call builds a new Gson and parses the string again, so every call returns a
            // fresh SessionInfo object. A malformed string is caught below and yields null instead
            // of throwing.
            Gson().fromJson(sessionInfo, SessionInfo::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The reads must follow writeToParcel field by field, so a new field needs a read and a write
     * at the same position. readHashMap returns an untyped map, which is why the cast to
     * HashMap<String, StickerItem> is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readHashMap(RoomInfo::class.java.classLoader) as HashMap<String, StickerItem>?,
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readParcelable(RecommendReplayInfo::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(uid)
        parcel.writeString(subtitle)
        parcel.writeString(roomId)
        parcel.writeString(roomName)
        parcel.writeString(desc)
        parcel.writeString(roomIcon)
        parcel.writeInt(onlineCount)
        parcel.writeInt(status)
        parcel.writeString(sessionInfo)
        parcel.writeMap(decalsInfoMap)
        parcel.writeString(liveSite)
        parcel.writeInt(likeNum)
        parcel.writeString(noticeMsg)
        // The flag travels as a byte because the constructor reads it back by testing for a
        // nonzero byte.
        parcel.writeByte(if (hasLiveQa) 1 else 0)
        parcel.writeParcelable(recommendReplayInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to rebuild a parcelled RoomInfo.
     */
    companion object CREATOR : Parcelable.Creator<RoomInfo> {
        override fun createFromParcel(parcel: Parcel): RoomInfo {
            return RoomInfo(parcel)
        }

        override fun newArray(size: Int): Array<RoomInfo?> {
            return arrayOfNulls(size)
        }
    }
}
