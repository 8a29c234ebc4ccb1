/*
 * Holds two counts and two optional labels, and lets the object be flattened into and rebuilt from
 * an Android Parcel. Both directions use one fixed field order, and the companion CREATOR is the
 * entry point Android uses to rebuild instances.
 */
package com.ixvolio.mallsdk.live.model

import android.os.Parcel
import android.os.Parcelable

data class LiveGoodsListPreSellInfoResp(
    var processNum: Int,
    var nextStepNum: Int,
    var processLabel: String?,
    var nextStepLabel: String?
): Parcelable {
    /**
     * Reads two ints, then two nullable strings, in exactly the order writeToParcel writes them;
     * any mismatch would shift every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(processNum)
        parcel.writeInt(nextStepNum)
        parcel.writeString(processLabel)
        parcel.writeString(nextStepLabel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiveGoodsListPreSellInfoResp> {
        override fun createFromParcel(parcel: Parcel): LiveGoodsListPreSellInfoResp {
            return LiveGoodsListPreSellInfoResp(parcel)
        }

        override fun newArray(size: Int): Array<LiveGoodsListPreSellInfoResp?> {
            return arrayOfNulls(size)
        }
    }
}
