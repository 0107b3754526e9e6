/*
 * Maps a stored severe-timeout setting to a duration in milliseconds, with SEVERE_TIME_NOT_SET
 * holding -1 when no duration is chosen.
 */
package com.telletro.kds.global.common.types

enum class SevereTimeoutTypeEnum(val type: Int, val time: Long) {
    SEVERE_TIME_NOT_SET(0, -1L), //未设置
    /**
     * Each duration is minutes times 60,000; for example, 45 * 60 * 1000 = 2,700,000 ms.
     */
    SEVERE_TIME_OUT_45(1, 45 * 60 * 1000L), //45分钟
    SEVERE_TIME_OUT_60(2, 60 * 60 * 1000L), //60分钟
    SEVERE_TIME_OUT_75(3, 75 * 60 * 1000L), //75分钟
    SEVERE_TIME_OUT_90(4, 90 * 60 * 1000L), //90分钟

    ;
    companion object {
        /**
         * Unknown values, e.g. 0 or 5, give SEVERE_TIME_NOT_SET.
         */
        fun typeOf(value: Int): SevereTimeoutTypeEnum {
            return if (value == SEVERE_TIME_OUT_45.type) SEVERE_TIME_OUT_45
                else if (value == SEVERE_TIME_OUT_60.type) SEVERE_TIME_OUT_60
                else if (value == SEVERE_TIME_OUT_75.type) SEVERE_TIME_OUT_75
                else if (value == SEVERE_TIME_OUT_90.type) SEVERE_TIME_OUT_90
                else SEVERE_TIME_NOT_SET
        }
    }
}
