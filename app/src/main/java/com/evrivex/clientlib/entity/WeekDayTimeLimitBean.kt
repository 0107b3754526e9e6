/*
 * Holds a weekday label, a day number, start and end times as longs, and a status, and moves them
 * across a Parcel. The parcel constructor reads fields in the same order writeToParcel writes
 * them. TopMenuEntity calls both directly for its nested list, so reordering fields here breaks
 * that class too.
 */
package com.evrivex.clientlib.entity

import android.os.Parcel
import android.os.Parcelable

data class WeekDayTimeLimitBean(
    val dateOfWeek :String? ="",
    val dayNum:Int? = 0,
    val startTime : Long = 0,
    val endTime : Long = 0,
    val status :Int? = 1
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readLong(),
        parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dateOfWeek)
        // nullable ints are written as a presence flag followed by the value
        if (dayNum == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(dayNum)
        }
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(status)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WeekDayTimeLimitBean> {
        override fun createFromParcel(parcel: Parcel): WeekDayTimeLimitBean {
            return WeekDayTimeLimitBean(parcel)
        }

        override fun newArray(size: Int): Array<WeekDayTimeLimitBean?> {
            return arrayOfNulls(size)
        }
    }
}
