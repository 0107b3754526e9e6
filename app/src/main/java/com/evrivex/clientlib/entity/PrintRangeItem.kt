/*
 * Pairs a spec id with an option id as one print-range entry and parcels them as two ints, which
 * the Parcel constructor reads back in the same order. PrintRangeBean rebuilds its list through
 * this CREATOR.
 */
package com.evrivex.clientlib.entity

import android.os.Parcel
import android.os.Parcelable

data class PrintRangeItem(val specId: Int,val optionId: Int) : Parcelable {
    // 反序列化
    constructor(parcel: Parcel) : this(parcel.readInt(),parcel.readInt())

    // 序列化
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(specId)
        parcel.writeInt(optionId)
    }

    override fun describeContents(): Int {
        return 0
    }
    companion object CREATOR : Parcelable.Creator<PrintRangeItem> {
        override fun createFromParcel(parcel: Parcel): PrintRangeItem {
            return PrintRangeItem(parcel)
        }

        override fun newArray(size: Int): Array<PrintRangeItem?> {
            return arrayOfNulls(size)
        }
    }
}
