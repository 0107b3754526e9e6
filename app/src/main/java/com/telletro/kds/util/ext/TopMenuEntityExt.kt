/*
 * Decides whether a menu entity can be offered now from its weekly time slots. limitType 1 or
 * availableType 3 means always available; otherwise only today's entries in weekAvailableTimeVO
 * are checked, and a null list means unavailable.
 */
package com.telletro.kds.util.ext

import android.icu.util.Calendar
import com.evrivex.clientlib.entity.TopMenuEntity
import com.telletro.kds.util.log.LocalLog

fun TopMenuEntity.isAvailable():Boolean{
    if (limitType == 1||availableType == 3){
        return true
    }
    val calendar = Calendar.getInstance()
    // Matched against each entry's dayNum, coded as WeekDayDictionary codes the days.
    val today = calendar.get(Calendar.DAY_OF_WEEK)//DAY_OF_WEEK：1，周日；2，周一；3，周二；4，周三；5，周四；6，周五，7，周六
    val curHour = calendar.get(Calendar.HOUR_OF_DAY)
    val minute = calendar.get(Calendar.MINUTE)
    LocalLog.d(TAG, "=======: $today:curHour=${curHour}:minute=${minute}")
    val list = weekAvailableTimeVO ?: return false
    for (item in list){
        // Only today's entries count; today's entry with status 0 makes the day unavailable.
        if (item.dayNum != today) continue
        if (item.status == 0){
            //休息日
            return false
        }
        // Only the hour and minute of startTime and endTime count, read in the device's time zone;
        // the date is ignored.
        calendar.timeInMillis = item.startTime
        val startHour = calendar.get(Calendar.HOUR_OF_DAY)
        val startMinute = calendar.get(Calendar.MINUTE)
        calendar.timeInMillis = item.endTime
        val endHour = calendar.get(Calendar.HOUR_OF_DAY)
        val endMinute = calendar.get(Calendar.MINUTE)
        LocalLog.d(TAG, "isAvailable: startHour=$startHour:$startMinute;endHour=$endHour:$endMinute")
        // Both ends are inclusive to the minute: a 09:00–17:30 slot accepts 09:00 and 17:30 but
        // rejects 17:31.
        if ((curHour>startHour || (curHour==startHour && minute>=startMinute))
            && (curHour<endHour || (curHour==endHour && minute<=endMinute))){
            return true
        }
    }
    return false
}

private const val TAG = "TopMenuEntityExt"
