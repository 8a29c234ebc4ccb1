/*
 * Holds one goods entry shown in a replay, lets a multi-type list choose a layout from its type,
 * and can be passed through a Parcel. writeToParcel and the Parcel constructor must keep the same
 * order for all ten fields, because a Parcel is read back by position, not by name.
 */
package com.ixvolio.mallsdk.live.model

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity

data class ReplayGoods(
    var sortNum: Int,
    var alonePrice: Double,
    var discount: Float,
    var goodsId: Long,
    var goodsImg: String?,
    var goodsName: String?,
    var originalPrice: Double,
    var playbackRelativeSeconds: Int,//回放时的秒数
    var startShowTimestamp: String?,//开播时的时间戳
    var type: Int = TYPE_NORMAL
) : MultiItemEntity, Parcelable {
    /**
     * The list adapter reads this value to pick the row layout. It mirrors type, so changing type
     * changes the layout: 0 is TYPE_NORMAL and 1 is TYPE_ACTIVE.
     */
    override val itemType: Int
        get() = type
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(sortNum)
        dest.writeDouble(alonePrice)
        dest.writeFloat(discount)
        dest.writeLong(goodsId)
        dest.writeString(goodsImg)
        dest.writeString(goodsName)
        dest.writeDouble(originalPrice)
        dest.writeInt(playbackRelativeSeconds)
        dest.writeString(startShowTimestamp)
        dest.writeInt(type)
    }
    /**
     * Reads the fields in exactly the order writeToParcel wrote them. The last readInt restores
     * type, so the TYPE_NORMAL default is never used on this path.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readDouble(),
        source.readFloat(),
        source.readLong(),
        source.readString(),
        source.readString(),
        source.readDouble(),
        source.readInt(),
        source.readString(),
        source.readInt()
    )

    companion object CREATOR : Parcelable.Creator<ReplayGoods> {
        const val TYPE_NORMAL = 0
        const val TYPE_ACTIVE = 1
        override fun createFromParcel(source: Parcel): ReplayGoods {
            return ReplayGoods(source)
        }

        override fun newArray(size: Int): Array<ReplayGoods?> {
            return arrayOfNulls(size)
        }

    }


}
