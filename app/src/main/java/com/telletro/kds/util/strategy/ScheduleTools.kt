/*
 * Runs named repeating tasks on a three-thread pool and keeps each key's ScheduledFuture in a map,
 * so a key has at most one live schedule. start skips a key that is already present unless
 * forceRestart is set. stopTask cancels and forgets the given keys, and clearAllTask cancels all
 * of them. All three are synchronized on the object, so access to the map is serialized.
 */
package com.telletro.kds.util.strategy

import java.util.HashMap
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.JvmStatic

/**
 * 定时任务调度器，可以结合界面生命周期进行定时任务
 */

object ScheduleTools {

    private const val TAG = "ScheduleTools"

    /**
     * Task队列，记录当前待执行的Task
     */
    private val mTaskQueue = HashMap<String, ScheduledFuture<*>>()

    //线程ID，递增生成
    private val threadSequence = AtomicInteger(1)

    /**
     * Threads are named TimerTools-1, TimerTools-2 and so on. removeOnCancelPolicy drops cancelled
     * tasks from the work queue at once rather than at their next due time.
     */
    private val scheduledThreadPoolExecutor =
        ScheduledThreadPoolExecutor(3) { r ->
            Thread(r).apply { name = "TimerTools-${threadSequence.getAndIncrement()}" }
        }.apply {
            continueExistingPeriodicTasksAfterShutdownPolicy = false
            removeOnCancelPolicy = true
        }

    /**
     * 启动定时器，初始延迟 delay ms，定时器的周期 interval ms
     *
     * @param key 任务标识
     * @param forceRestart 如果任务正在执行是否需要重置定时器
     * @param delay 开始任务后的延迟执行的时间
     * @param interval 任务定时的周期时间
     * @param runnable 执行的任务
     */
    @JvmStatic
    @Synchronized
    fun start(key: String, forceRestart: Boolean, delay: Long, interval: Long, runnable: Runnable) {
        if (!forceRestart && mTaskQueue.containsKey(key)) {
            return
        }
        // Under forceRestart, the old schedule is cancelled and removed before the new one is
        // stored under the same key.
        stopTask(key)
        // With a fixed delay, each run starts interval ms after the previous run finishes. For
        // example, delay 0, interval 1000 and a 300 ms task give starts near 0, 1300 and 2600 ms.
        val future = scheduledThreadPoolExecutor.scheduleWithFixedDelay(
            runnable, delay, interval, TimeUnit.MILLISECONDS
        )
        mTaskQueue[key] = future
    }

    @JvmStatic
    @Synchronized
    fun stopTask(vararg keys: String) {
        keys.forEach {
            val future = mTaskQueue.remove(it)
            if (future != null && !future.isCancelled) {
                // true interrupts a run in progress, which stops early only if the runnable
                // responds to interruption.
                future.cancel(true)
            }
        }
    }

    /**
     * 停止所有定时任务
     * 必须要在外部有一个明确的时机停止任务，不然容易导致未知的问题
     */
    @JvmStatic
    @Synchronized
    fun clearAllTask() {
        mTaskQueue.forEach {
            if (!it.value.isCancelled) it.value.cancel(true)
        }
        mTaskQueue.clear()
    }
}
