/*
 * Counts down countDownSeconds on an Android CountDownTimer, reporting the remaining whole seconds
 * to onTimeDown once per second and 0 on finish. start replaces any countdown already running.
 */
package com.telletro.kds.util.strategy

import android.os.CountDownTimer

class SecondCountDownTimer(
    private val countDownSeconds: Int, // 倒计时时长，单位：s
    private val onTimeDown: (count: Int) -> Unit
) {

    private var timer: CountDownTimer? = null

    private val countDownInterval: Long = 1000

    inner class MyCountdownTimer(
        millisInFuture: Long,
        countDownInterval: Long
    ) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            val sec = (millisUntilFinished / countDownInterval).toInt()
            // Rounds to the nearest second because ticks arrive slightly late. With 4980 ms left,
            // sec is 4 and the remainder 980 is over 500, so 5 is reported.
            if (millisUntilFinished % countDownInterval > countDownInterval / 2) {
                onTimeDown.invoke(sec + 1)
            } else {
                onTimeDown.invoke(sec)
            }
        }

        override fun onFinish() {
            onTimeDown.invoke(0)
        }
    }

    fun start() {
        timer?.cancel()
        timer = MyCountdownTimer(countDownSeconds * 1000L, countDownInterval).also {
            it.start()
        }
    }

    fun cancel() {
        timer?.cancel()
    }
}
