/*
 * A weekday value with a string-resource label; ordering, equality and hashing all use index
 * alone.
 */
package com.telletro.kds.data.entity

import android.content.Context
import androidx.annotation.StringRes

data class WeekDayVo(val index: Int, @StringRes val text: Int) : Comparable<WeekDayVo> {

    fun getDayText(context: Context): String = context.getString(text)

    override fun compareTo(other: WeekDayVo): Int = index - other.index

    /**
     * Two days with the same index but different text resources count as equal, which matches
     * hashCode returning index.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as WeekDayVo
        return index == other.index
    }

    override fun hashCode(): Int = index
}
