/*
 * Carries one product's listing data, such as prices, tags and live status, and implements
 * Parcelable so it can travel inside a Parcel. writeToParcel writes the fields one after another,
 * and the Parcel constructor, reached through CREATOR, reads them back in that same sequence. The
 * two must therefore be kept aligned. A nested enum pairs each shelf state with an integer code.
 */
package com.ixvolio.mallsdk.live.model

import android.os.Parcel
import android.os.Parcelable

data class GoodsInfo(
        var activityTag: String?,
        var alonePrice: Double,
        var couponLabel: String?,
        var defaultSkuId: Long,
        var disableTime: String?,
        var discount: Float,
        var fixedTags: MutableList<String>?,
        var frontSales: Int,
        var goodsDesc: String?,
        var goodsId: Long,
        var goodsImg: String?,
        var goodsName: String?,
        var goodsTaxCode: String?,
        var liveStatus: Int,
        var originalPrice: Double,
        var sale: Int,
        var supplierId: Long,
        var tags: MutableList<String>?,
        var taxRate: Int,
        var liveSortNum: Int,
        var liveAfterCouponPrice: Double?,
        var salePoint: String?) : Parcelable {

    /**
     * Rebuilds an instance by reading each field with the matching type in the order writeToParcel
     * wrote it. Changing only one side shifts every later read onto the wrong bytes.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readDouble(),
            parcel.readString(),
            parcel.readLong(),
            parcel.readString(),
            parcel.readFloat(),
            parcel.createStringArrayList(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readDouble(),
            parcel.readInt(),
            parcel.readLong(),
            parcel.createStringArrayList(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(activityTag)
        parcel.writeDouble(alonePrice)
        parcel.writeString(couponLabel)
        parcel.writeLong(defaultSkuId)
        parcel.writeString(disableTime)
        parcel.writeFloat(discount)
        // A null list is accepted here and comes back as null from createStringArrayList, while a
        // non-null list is read back as a new ArrayList.
        parcel.writeStringList(fixedTags)
        parcel.writeInt(frontSales)
        parcel.writeString(goodsDesc)
        parcel.writeLong(goodsId)
        parcel.writeString(goodsImg)
        parcel.writeString(goodsName)
        parcel.writeString(goodsTaxCode)
        parcel.writeInt(liveStatus)
        parcel.writeDouble(originalPrice)
        parcel.writeInt(sale)
        parcel.writeLong(supplierId)
        parcel.writeStringList(tags)
        parcel.writeInt(taxRate)
        parcel.writeInt(liveSortNum)
        // writeValue stores a type tag along with the number, so a null price survives the round
        // trip and readValue in the constructor returns null.
        parcel.writeValue(liveAfterCouponPrice)
        parcel.writeString(salePoint)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that the Android
     * framework looks up when unparcelling GoodsInfo.
     */
    companion object CREATOR : Parcelable.Creator<GoodsInfo> {
        override fun createFromParcel(parcel: Parcel): GoodsInfo {
            return GoodsInfo(parcel)
        }

        override fun newArray(size: Int): Array<GoodsInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Pairs each shelf state with the integer that getStatus returns, for example ON_SHELVES gives
     * 2.
     */
    enum class LiveStatus(private var status: Int) {
        OFF_SHELVES(1),    //商品已下架
        ON_SHELVES(2),     //商品上架
        PRESENTATION(3);       //商品讲解中

        fun getStatus(): Int {
            return status
        }

        fun setStatus(status: Int) {
            this.status = status
        }

    }

}
