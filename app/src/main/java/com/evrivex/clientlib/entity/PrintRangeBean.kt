/*
 * Describes the print range for one scheme, meal and meal spec. It is parceled as three ints
 * followed by a typed list of PrintRangeItem entries, which the Parcel constructor reads back in
 * the same order.
 */
package com.evrivex.clientlib.entity

import android.os.Parcel
import android.os.Parcelable

class PrintRangeBean(
    val schemeId: Int = 0,
    //菜品id
    val mealId: Int = 0,
    //规格id
    val mealSpecId: Int = 0,
    //打印范围
    val printRangeItem: ArrayList<PrintRangeItem> = arrayListOf()
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.createTypedArrayList(PrintRangeItem.CREATOR) ?: arrayListOf()
    )

    // 序列化
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(schemeId)
        parcel.writeInt(mealId)
        parcel.writeInt(mealSpecId)
        parcel.writeTypedList(printRangeItem)
    }

    override fun describeContents(): Int {
        return 0
    }

    // 反序列化
    companion object CREATOR : Parcelable.Creator<PrintRangeBean> {
        override fun createFromParcel(parcel: Parcel): PrintRangeBean {
            return PrintRangeBean(parcel)
        }

        override fun newArray(size: Int): Array<PrintRangeBean?> {
            return arrayOfNulls(size)
        }
    }
}
