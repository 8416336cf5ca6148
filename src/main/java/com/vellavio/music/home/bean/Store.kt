/*
 * Carries a named store with a uuid and a mutable selected flag, and makes it Parcelable so it can
 * travel in Intents or Bundles. writeToParcel and the Parcel constructor must keep the same field
 * order: name, uuid, then select.
 */
package com.vellavio.music.home.bean

import android.os.Parcel
import android.os.Parcelable

data class Store(val name: String?,
                 val uuid: String?,
                 var select: Boolean) : Parcelable{

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(uuid)
        // select is encoded as one byte, 1 or 0, and the constructor reads any non-zero byte back
        // as true.
        parcel.writeByte(if (select) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Store> {
        override fun createFromParcel(parcel: Parcel): Store {
            return Store(parcel)
        }

        override fun newArray(size: Int): Array<Store?> {
            return arrayOfNulls(size)
        }
    }
}
