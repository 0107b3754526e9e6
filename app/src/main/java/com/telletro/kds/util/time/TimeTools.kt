package com.telletro.kds.util.time

import kotlin.jvm.JvmStatic

object TimeTools {

    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

    /** Now plus one day, in milliseconds. */
    @JvmStatic
    fun getNextDayTime(): Long = System.currentTimeMillis() + DAY_MILLIS

    /** Now minus one day, in milliseconds. */
    @JvmStatic
    fun getPreDayTime(): Long = System.currentTimeMillis() - DAY_MILLIS
}
