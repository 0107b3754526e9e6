/*
 * Holds a 12-hour clock time, compares it with the device's current time and turns it into a
 * millisecond timestamp. getRealHour is the one conversion to 24-hour form, and both comparisons
 * and getTimestamp use it. getTimeStr shows the raw 12-hour fields.
 */
package com.telletro.kds.ui.widget.picker

import java.util.Calendar

data class TimeVo(
    val hour: Int,
    val minute: Int,
    val timeType: TimeType = TimeType.AM
){

    /**
     * 24时制小时（0-23）
     */
    private fun getRealHour(): Int {
        return if (timeType == TimeType.PM) {
            // For example, 3 PM becomes 15, and 12 PM stays 12.
            if (hour < 12) hour + 12 else hour
        } else {
            // 12 AM becomes hour 0, and other AM hours stay as they are.
            if (hour == 12) 0 else hour
        }
    }

    fun getTimeStr(): String {
        val minuteStr = if (minute < 10) "0$minute" else minute.toString()
        // TimeVo(9, 5, PM) gives "9:05 PM".
        return "$hour:$minuteStr $timeType"
    }

    /**
     * 此时间是否早于或等于当前时间
     */
    fun isTimeEarlyThanNow(): Boolean {
        val nowTime = Calendar.getInstance()
        val hourNow = nowTime[Calendar.HOUR_OF_DAY]
        val minuteNow = nowTime[Calendar.MINUTE]

        val timeHour = getRealHour()
        if (timeHour < hourNow) return true
        if (timeHour > hourNow) return false
        // Seconds are ignored, so the same minute as now counts as early.
        return minute <= minuteNow
    }

    fun isTimeLaterThanNow(): Boolean {
        val nowTime = Calendar.getInstance()
        val hourNow = nowTime[Calendar.HOUR_OF_DAY]
        val minuteNow = nowTime[Calendar.MINUTE]

        val timeHour = getRealHour()
        if (timeHour > hourNow) return true
        if (timeHour < hourNow) return false
        return minute >= minuteNow
    }

    fun getTimestamp(): Long {
        val tmpTime = Calendar.getInstance()
        val hourOfDay = getRealHour()
        // The year and month stay the current ones, and seconds and milliseconds are kept from
        // now.
        tmpTime[Calendar.DAY_OF_MONTH] = 1
        tmpTime[Calendar.HOUR_OF_DAY] = hourOfDay
        tmpTime[Calendar.MINUTE] = minute
        return tmpTime.timeInMillis
    }
    companion object{
        val TIME_ZERO = TimeVo(0, 0, TimeType.AM)
        /**
         * getRealHour turns this PM hour 0 into hour 12.
         */
        val TIME_END = TimeVo(0, 0, TimeType.PM)
    }
}
