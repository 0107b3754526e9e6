/*
 * Defines one shared WeekDayVo per day, numbered 1 for Sunday through 7 for Saturday.
 */
package com.telletro.kds.data.constants

import com.telletro.kds.R
import com.telletro.kds.data.entity.WeekDayVo

object WeekDayDictionary {
    val sunday = WeekDayVo(1, R.string.sunday)
    val monday = WeekDayVo(2, R.string.monday)
    val tuesday = WeekDayVo(3, R.string.tuesday)
    val wednesday = WeekDayVo(4, R.string.wednesday)
    val thursday = WeekDayVo(5, R.string.thursday)
    val friday = WeekDayVo(6, R.string.friday)
    val saturday = WeekDayVo(7, R.string.saturday)

    /**
     * Holds the same instances as the properties above, in Sunday-first order; the list is mutable
     * and shared.
     */
    val weekDayList = arrayListOf(sunday, monday, tuesday, wednesday, thursday, friday, saturday)
}
