/*
 * Resolves a state code, given as an Int or as numeric text, to one of three states, defaulting to
 * NONE.
 */
package com.telletro.kds.global.common.types

enum class KdsStateEnum(val code: Int) {
    NONE(0x00),
    PROCESSING(0x0a),
    PROCESSED(0x14);

    companion object {
        @JvmStatic
        fun with(code: String?): KdsStateEnum {
            // Null or non-numeric text, e.g. "abc", becomes NONE's code before the Int overload
            // resolves it.
            val c = code?.toIntOrNull() ?: NONE.code
            return with(c)
        }

        @JvmStatic
        fun with(code: Int?): KdsStateEnum {
            return when(code) {
                PROCESSING.code -> PROCESSING
                PROCESSED.code -> PROCESSED
                else -> NONE
            }
        }
    }
}
