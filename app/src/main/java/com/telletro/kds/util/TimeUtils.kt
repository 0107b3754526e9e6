package com.telletro.kds.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * US style date and time text in the device's time zone.
 */
object TimeUtils {

    /** For example 05/07/2026. */
    @JvmStatic
    fun getUSTime(time: Long): String {
        return SimpleDateFormat("MM/dd/yyyy", Locale.US).format(Date(time))
    }

    /** Hours and minutes, for example 09:05 PM. */
    @JvmStatic
    fun getUSTimeHM(time: Long): String {
        return SimpleDateFormat("hh:mm a", Locale.US).format(Date(time))
    }
}
