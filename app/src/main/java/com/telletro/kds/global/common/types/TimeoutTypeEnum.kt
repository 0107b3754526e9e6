package com.telletro.kds.global.common.types

/**
 * Order timeout, with type the index of the settings page's 5/10/15/20/30 minute options and time
 * in milliseconds, e.g. 10 * 60 * 1000 = 600,000.
 */
enum class TimeoutTypeEnum(val type: Int, val time: Long) {
    TIME_OUT_5(0, 5 * 60 * 1000L), //5分钟
    TIME_OUT_10(1, 10 * 60 * 1000L), //10分钟
    TIME_OUT_15(2, 15 * 60 * 1000L), //15分钟
    TIME_OUT_20(3, 20 * 60 * 1000L), //20分钟
    TIME_OUT_30(4, 30 * 60 * 1000L), //30分钟

    ;
    companion object {
        /**
         * Unknown types fall back to TIME_OUT_5, the first option.
         */
        fun typeOf(value: Int): TimeoutTypeEnum {
            return entries.firstOrNull { it.type == value } ?: TIME_OUT_5
        }
    }
}
