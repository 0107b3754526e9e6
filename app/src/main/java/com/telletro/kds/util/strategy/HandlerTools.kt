/*
 * Posts Runnables to the main thread through one shared Handler. Each post first removes any
 * pending copy of the same Runnable, so it is queued at most once and re-posting resets its delay.
 */
package com.telletro.kds.util.strategy

import android.os.Handler
import android.os.Looper
import kotlin.jvm.JvmStatic

/**
 * Handler 工具类
 */

object HandlerTools {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 切换到主线程
     */
    @JvmStatic
    fun postMain(task: Runnable) {
        // Removal matches the Runnable instance, so a new lambda passed on each call is not
        // deduplicated.
        mainHandler.removeCallbacks(task)
        mainHandler.post(task)
    }

    /**
     * 切换到主线程，并延迟 delayMillis ms
     */
    @JvmStatic
    fun postMainDelay(delayMillis: Long, task: Runnable) {
        mainHandler.removeCallbacks(task)
        mainHandler.postDelayed(task, delayMillis)
    }

    /**
     * 在主线程，delayMillis ms后执行Task，如果Task已经存在，则重置Task
     */
    @JvmStatic
    fun updateMainDelay(delayMillis: Long, task: Runnable) {
        // Behaves the same as postMainDelay.
        mainHandler.removeCallbacks(task)
        mainHandler.postDelayed(task, delayMillis)
    }

    /**
     * 移除待执行的Task
     */
    @JvmStatic
    fun removeMainTask(task: Runnable) {
        mainHandler.removeCallbacks(task)
    }

}
