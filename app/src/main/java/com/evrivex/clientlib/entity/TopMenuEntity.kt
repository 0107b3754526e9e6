/*
 * Carries a menu category's ids, names, two integer type codes and an optional list of weekday
 * time limits across a Parcel. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them. The nested list is written by each WeekDayTimeLimitBean's own
 * writeToParcel and read back through its CREATOR, so the two classes share one layout.
 */
package com.evrivex.clientlib.entity

import android.os.Parcel
import android.os.Parcelable

data class TopMenuEntity(
    val categoryId: String = "",
    val name: String = "",
    val shopId: String = "",
    val limitType: Int = 1,
    val availableType: Int = 3,
    val weekAvailableTimeVO: List<WeekDayTimeLimitBean>? = null,
    val cnName: String? = ""
) : Parcelable {
    /**
     * The first three strings are unwrapped with !!, so this throws if the parcel holds null at
     * those positions.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        // presence flag, then size, then each bean
        if (parcel.readInt() == 0) null else List(parcel.readInt()) { WeekDayTimeLimitBean.CREATOR.createFromParcel(parcel) },
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(categoryId)
        parcel.writeString(name)
        parcel.writeString(shopId)
        parcel.writeInt(limitType)
        parcel.writeInt(availableType)
        val list = weekAvailableTimeVO
        if (list == null) {
            parcel.writeInt(0)
        } else {
            // For a two-element list this writes 1, then 2, then both beans in order, while a null
            // list writes only 0.
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            for (bean in list) {
                bean.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(cnName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TopMenuEntity> {
        override fun createFromParcel(parcel: Parcel): TopMenuEntity {
            return TopMenuEntity(parcel)
        }

        override fun newArray(size: Int): Array<TopMenuEntity?> {
            return arrayOfNulls(size)
        }
    }
}
