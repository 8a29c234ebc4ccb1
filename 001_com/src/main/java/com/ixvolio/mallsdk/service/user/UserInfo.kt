/*
 * Describes a user as an ObjectBox entity, a Gson-mapped response and a Parcelable. Gson reads the
 * uid from the userId field, and the store uses that uid as the row key. The parcel constructor
 * and writeToParcel must keep the same field order: uid, token, headImgUrl, nickName.
 */
package com.ixvolio.mallsdk.service.user

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class UserInfo(
        @SerializedName(value = "userId")
        @Id(assignable = true)
        var uid: Long,
        val token: String? = "",
        @SerializedName(value = "headimgurl")
        var headImgUrl: String? = "",
        @SerializedName(value = "nickname")
        var nickName: String? = ""
): BaseApiResponse(), Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The reading order in the parcel constructor must match this writing order.
        parcel.writeLong(uid)
        parcel.writeString(token)
        parcel.writeString(headImgUrl)
        parcel.writeString(nickName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserInfo> {
        override fun createFromParcel(parcel: Parcel): UserInfo {
            return UserInfo(parcel)
        }

        override fun newArray(size: Int): Array<UserInfo?> {
            return arrayOfNulls(size)
        }
    }
}
