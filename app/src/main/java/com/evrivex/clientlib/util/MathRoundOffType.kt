package com.evrivex.clientlib.util

/**
 * Rounding modes of amounts; [value] is the code the shop setting carries (see MathUtils.setRoundTypeNum).
 */
enum class MathRoundOffType(val value: Int) {
    MATH_TYPE_HALF_UP(1),
    MATH_TYPE_UP(2),
    MATH_TYPE_FLOOR(3),
    MATH_TYPE_HALF_EVEN(4),
}
