package com.telletro.kds.data.entity

/**
 * @param timeMillis birthday as a timestamp, 0 when not set
 */
data class BirthdayInfo(val timeMillis: Long = 0L)
