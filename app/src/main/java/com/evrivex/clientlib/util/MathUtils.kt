/*
 * Provides BigDecimal arithmetic in which products and quotients are rounded to two decimal places
 * using a rounding mode held in shared object state. setRoundTypeNum selects that mode. divide and
 * getValue read it at call time and fall back to half-up while it is unset, so the mode should be
 * set before results are computed.
 */
package com.evrivex.clientlib.util

import java.math.BigDecimal
import java.math.RoundingMode

object MathUtils {
    const val RETAIN_POINT_NUM = 2

    private var roundType: MathRoundOffType? = null

    /**
     * A null or unmatched number leaves the current mode unchanged rather than resetting it.
     */
    fun setRoundTypeNum(value: Int?) {
        for (type in MathRoundOffType.entries) {
            val value1 = type.value
            if (value == null || value1 != value) continue
            roundType = type
        }
    }

    fun add(a: BigDecimal, b: BigDecimal): BigDecimal {
        val getValue = a.add(b)
        return getValue
    }

    fun sub(a: BigDecimal, b: BigDecimal): BigDecimal {
        val getValue = a.subtract(b)
        return getValue
    }

    fun mul(a: BigDecimal, b: BigDecimal): BigDecimal {
        // The raw product is rounded through getValue, e.g. 1.25 × 1.1 = 1.375 becomes 1.38 under
        // half-up; because rounding passes through a Double, 2.5 × 2 comes back as 5.0 with scale
        // 1, not 5.00.
        val getValue = a.multiply(b).toString()
        val value = getValue(getValue)
        return BigDecimal(value)
    }

    fun div(numerator: BigDecimal, denominator: BigDecimal): BigDecimal {
        return try {
            val getValue = divide(numerator, denominator)
            getValue
        } catch (e: Throwable) {
            BigDecimal.ZERO
        }
    }

    /**
     * The rounding default is evaluated on each call, so a later setRoundTypeNum changes it; 1 ÷ 3
     * gives 0.33 under half-up and 0.34 under up.
     */
    fun divide(
        numerator: BigDecimal,
        denominator: BigDecimal,
        scale: Int = RETAIN_POINT_NUM,
        roundType: MathRoundOffType = this.roundType ?: MathRoundOffType.MATH_TYPE_HALF_UP
    ): BigDecimal {
        val bigRoundType = when (roundType) {
            MathRoundOffType.MATH_TYPE_HALF_UP -> RoundingMode.HALF_UP
            MathRoundOffType.MATH_TYPE_UP -> RoundingMode.UP
            MathRoundOffType.MATH_TYPE_FLOOR -> RoundingMode.FLOOR
            MathRoundOffType.MATH_TYPE_HALF_EVEN -> RoundingMode.HALF_EVEN
        }
        return numerator.divide(denominator, scale, bigRoundType)
    }

    fun getValue(value: String): String {
        return getValueByRoundType(value)
    }

    private fun getValueByRoundType(
        value: String,
        roundType: MathRoundOffType = this.roundType ?: MathRoundOffType.MATH_TYPE_HALF_UP,
        scale: Int = RETAIN_POINT_NUM
    ): String {
        val getValue: Any = when (roundType) {
            MathRoundOffType.MATH_TYPE_HALF_UP -> roundHalfUp(value, scale)
            MathRoundOffType.MATH_TYPE_UP -> roundUp(value, scale)
            MathRoundOffType.MATH_TYPE_FLOOR -> roundFloor(value, scale)
            MathRoundOffType.MATH_TYPE_HALF_EVEN -> roundHalfEven(value, scale)
        }
        // Each branch returns a Double, so the string is the Double's toString form, not the
        // BigDecimal's plain form.
        return getValue.toString()
    }

    private fun roundHalfUp(value: String, scale: Int = RETAIN_POINT_NUM): Double {
        require(scale >= 0) { "The scale must be a positive integer or zero" }
        // Throws NumberFormatException for a non-numeric string; nothing in this object catches
        // it.
        val bigDecimal = BigDecimal(value)
        return bigDecimal.setScale(scale, RoundingMode.HALF_UP).toDouble()
    }

    private fun roundUp(value: String, scale: Int = RETAIN_POINT_NUM): Double {
        require(scale >= 0) { "The scale must be a positive integer or zero" }
        val bigDecimal = BigDecimal(value)
        return bigDecimal.setScale(scale, RoundingMode.UP).toDouble()
    }

    /**
     * FLOOR rounds toward negative infinity, so -1.231 becomes -1.24 while 1.239 becomes 1.23.
     */
    private fun roundFloor(value: String, scale: Int = RETAIN_POINT_NUM): Double {
        require(scale >= 0) { "The scale must be a positive integer or zero" }
        val bigDecimal = BigDecimal(value)
        return bigDecimal.setScale(scale, RoundingMode.FLOOR).toDouble()
    }

    private fun roundHalfEven(value: String, scale: Int = RETAIN_POINT_NUM): Double {
        require(scale >= 0) { "The scale must be a positive integer or zero" }
        val bigDecimal = BigDecimal(value)
        return bigDecimal.setScale(scale, RoundingMode.HALF_EVEN).toDouble()
    }

    private fun gcd(a: Int, b: Int): Int {
        return if (b == 0) a else gcd(b, a % b)
    }
}
