package com.telletro.kds.util

import java.math.BigDecimal
import java.math.RoundingMode

val BD100: BigDecimal = BigDecimal(100)

/**
 * Cents as dollar text with two decimals, e.g. 1050 gives "10.50".
 */
fun cents2dollar(cents: Int): String {
    return BigDecimal(cents).divide(BD100, 2, RoundingMode.HALF_UP).toPlainString()
}

/**
 * a / b rounded half up to two decimals, e.g. 100000 / 4000 gives 25.00.
 */
fun divideScale(a: BigDecimal, b: BigDecimal): BigDecimal {
    return a.divide(b, 2, RoundingMode.HALF_UP)
}

/**
 * Rounded half up to two decimals, e.g. 12.345 gives 12.35.
 */
fun simplify(value: BigDecimal): BigDecimal {
    return value.setScale(2, RoundingMode.HALF_UP)
}
