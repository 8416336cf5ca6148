/*
 * Parcelable coupon detail, so it can travel in an Intent or Bundle. It writes the five nullable
 * strings, the Store list and the type int, then reads them back in the same fixed order.
 */
package com.vellavio.music.home.bean

import android.os.Parcel
import android.os.Parcelable

data class CouponDetail(
    val desc: String?,
    val expireAt: String?,
    val min_use_price: String?,
    val name: String?,
    val price: String?,
    val storeList: List<Store>?,
    val type: Int
): Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes. Reordering either side shifts every later
     * field. A null list written by writeTypedList comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(Store.CREATOR),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(desc)
        parcel.writeString(expireAt)
        parcel.writeString(min_use_price)
        parcel.writeString(name)
        parcel.writeString(price)
        // Each Store is flattened through its own writeToParcel, so Store.CREATOR must read back
        // the same layout.
        parcel.writeTypedList(storeList)
        parcel.writeInt(type)
    }

    /**
     * Zero, because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Must be named CREATOR for Android to find it when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<CouponDetail> {
        override fun createFromParcel(parcel: Parcel): CouponDetail {
            return CouponDetail(parcel)
        }

        override fun newArray(size: Int): Array<CouponDetail?> {
            return arrayOfNulls(size)
        }
    }

}
