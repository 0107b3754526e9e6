/*
 * Unit checks with no app or host. They cover MathUtils rounding under each mode,
 * TouchEventTracker's report when too many touches come in a burst, and how the timeout enums map
 * an index to minutes. The rounding mode is process-wide state that setRoundTypeNum changes, so
 * the rounding checks run in sequence.
 */
package com.telletro.kds

import android.view.MotionEvent
import com.evrivex.clientlib.util.MathRoundOffType
import com.evrivex.clientlib.util.MathUtils
import com.telletro.kds.global.common.types.SevereTimeoutTypeEnum
import com.telletro.kds.global.common.types.TimeoutTypeEnum
import com.telletro.kds.util.TouchEventTracker
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import java.math.BigDecimal

/** Plain rules the jobs rest on: rounding modes, the touch burst limit, the timeout settings' mapping. */
class RulesTest {
    @Test
    fun roundingFollowsTheShopsMode() {
        val ten = BigDecimal(10)
        val three = BigDecimal(3)
        // This call comes before any setRoundTypeNum, so it shows the default mode: 10 / 3 gives
        // 3.33.
        assertEquals("3.33", MathUtils.div(ten, three).toPlainString()) // HALF_UP until a mode is set
        // amounts a, b, c through mul (rounded to 2 places); 10 / 3 and -10 / 3 through div
        val amounts = listOf("1.001", "1.005", "1.025", "1.0").map(::BigDecimal)
        // Traced: 1.005 × 1.0 gives 1.01 under HALF_UP, but 1.0 under HALF_EVEN and FLOOR. -10 / 3
        // gives -3.34 under FLOOR and UP, because both move away from -3.333.
        val expected = mapOf(
            MathRoundOffType.MATH_TYPE_HALF_UP to listOf("1.0", "1.01", "1.03", "3.33", "-3.33"),
            MathRoundOffType.MATH_TYPE_UP to listOf("1.01", "1.01", "1.03", "3.34", "-3.34"),
            MathRoundOffType.MATH_TYPE_FLOOR to listOf("1.0", "1.0", "1.02", "3.33", "-3.34"),
            MathRoundOffType.MATH_TYPE_HALF_EVEN to listOf("1.0", "1.0", "1.02", "3.33", "-3.33"),
        )
        expected.forEach { (type, values) ->
            MathUtils.setRoundTypeNum(type.value)
            // The first three amounts are multiplied by 1.0, so only rounding to 2 places changes
            // them. Then 10 and -10 are divided by 3.
            val got = amounts.take(3).map { MathUtils.mul(it, amounts[3]).toPlainString() } +
                listOf(ten, ten.negate()).map { MathUtils.div(it, three).toPlainString() }
            assertEquals(type.name, values, got)
        }
        // Switching to UP first lets the checks below tell a kept mode (3.34) from a fall back to
        // the HALF_UP default (3.33).
        MathUtils.setRoundTypeNum(MathRoundOffType.MATH_TYPE_UP.value)
        // an unknown code keeps the mode in force
        MathUtils.setRoundTypeNum(99)
        assertEquals("3.34", MathUtils.div(ten, three).toPlainString())
        // A null code also leaves UP in force.
        MathUtils.setRoundTypeNum(null)
        assertEquals("3.34", MathUtils.div(ten, three).toPlainString())
    }

    @Test
    fun touchBurstPastTheLimitIsReportedOnce() = runBlocking {
        val tracker = TouchEventTracker()
        val seen = ArrayList<Boolean>()
        // UNDISPATCHED with Unconfined subscribes the collector before the first record, so every
        // emission lands in seen right away.
        val job = launch(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) { tracker.isLimitReached.collect { seen += it } }
        // moves and ups do not count; 15 downs within a second are allowed
        repeat(15) { tracker.record(MotionEvent.ACTION_DOWN, 0f, 0f, 1000L + it); tracker.record(MotionEvent.ACTION_UP, 0f, 0f, 1000L + it) }
        repeat(30) { tracker.record(MotionEvent.ACTION_MOVE, 0f, 0f, 1020L) }
        // Fifteen downs at 1000–1014 ms, their ups and thirty moves report nothing.
        assertEquals(emptyList<Boolean>(), seen)
        tracker.record(MotionEvent.ACTION_POINTER_DOWN, 0f, 0f, 1100L)
        tracker.record(MotionEvent.ACTION_DOWN, 0f, 0f, 1200L)
        // The pointer down at 1100 and the down at 1200 take the count past the limit within the
        // second, and true is reported once.
        assertEquals(listOf(true), seen)
        // a second later the window holds one touch again
        tracker.record(MotionEvent.ACTION_DOWN, 0f, 0f, 2300L)
        assertEquals(listOf(true, false), seen)
        // Cancelling the collector lets runBlocking finish, since it waits for its child job.
        job.cancel()
    }

    @Test
    fun timeoutSettingsMapToTheirMinutes() {
        // Indexes 0–4 give times in milliseconds; dividing by 60000 turns them into minutes, for
        // example 5 → 5 min and 4 → 30 min.
        assertEquals(listOf(5, 10, 15, 20, 30), (0..4).map { TimeoutTypeEnum.typeOf(it).time / 60_000 }.map { it.toInt() })
        // An index outside 0–4, such as 7, falls back to TIME_OUT_5.
        assertEquals(TimeoutTypeEnum.TIME_OUT_5, TimeoutTypeEnum.typeOf(7))
        // Index 0 has a negative time and is kept as it is. Indexes 1–4 convert to 45, 60, 75 and
        // 90 minutes.
        assertEquals(listOf(-1L, 45L, 60L, 75L, 90L), (0..4).map { SevereTimeoutTypeEnum.typeOf(it).time.let { t -> if (t < 0) t else t / 60_000 } })
        assertEquals(SevereTimeoutTypeEnum.SEVERE_TIME_NOT_SET, SevereTimeoutTypeEnum.typeOf(9))
    }
}
