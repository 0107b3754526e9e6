/*
 * Runs posted runnables as coroutines on the IO dispatcher, each after an optional delay, and
 * tracks every pending job in a map keyed by a weak reference to its runnable. Posting a runnable
 * that is already pending cancels its earlier job first. Each job removes its own entry when it
 * finishes. cleanupQueue cancels whatever is still tracked, and execute posts with no delay.
 */
package com.telletro.kds.global.common.thread

import android.os.Handler
import android.os.SystemClock
import com.telletro.kds.util.log.LocalLog
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DispatchQueue(
    var name: String,
)  : Executor{

    /**
     * WeakReference keys compare by identity, so lookups must match on the referent, as
     * cancelRunnable does.
     */
    internal val jobs = ConcurrentHashMap<WeakReference<Runnable>, Job>()

    private val syncLatch = CountDownLatch(1)

    @Volatile
    var handler: Handler? = null
        private set

    /**
     * Taken from a shared counter, so queues are numbered 0, 1, 2 in creation order.
     */
    val index = indexPointer++

    private var threadPriority = THREAD_PRIORITY_DEFAULT

    var lastTaskTime = 0L
        private set

    protected val TAG: String by lazy {
        "DispatchQueue#${name}@${System.identityHashCode(this).toString(16)}"
    }

    // 创建自定义的CoroutineExceptionHandler
    private val exceptionHandler = object : CoroutineExceptionHandler {
        override val key: CoroutineContext.Key<*> = CoroutineExceptionHandler.Key
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // 获取异常信息并打印
            LocalLog.e(TAG,"Unhandled exception: ${exception.message}\n${exception.stackTraceToString()}")
        }
    }
    private val scope by lazy {
        // SupervisorJob keeps one task that throws from cancelling the scope, so later posts still
        // run, and the failure goes to exceptionHandler.
        CoroutineScope(Dispatchers.IO + SupervisorJob() + exceptionHandler)
    }

    fun cancelRunnable(runnable: Runnable) {
        try {
            // WeakReference compares by identity, so look the key up by its referent
            val weakRef = jobs.keys.firstOrNull { it.get() === runnable }
            val job = weakRef?.let { jobs.remove(it) }
            if (job != null) {
                job.cancel()
            }
        }catch (e: Exception){
            LocalLog.e(TAG,"",e)
        }
    }

    fun postRunnable(runnable: Runnable): Boolean {
        // Only this no-delay overload updates lastTaskTime, so delayed posts leave it unchanged.
        lastTaskTime = SystemClock.elapsedRealtime()
        return postRunnable(runnable, 0)
    }

    fun postRunnable(runnable: Runnable, delay: Long): Boolean {
        try {
            val weakRef = WeakReference(runnable)
            cancelRunnable(runnable)
            // The job starts lazily so it is stored in the map before it can run. Otherwise a
            // zero-delay task could finish and remove its entry before the entry was added,
            // leaving a stale job in the map.
            val job = scope.launch(start = CoroutineStart.LAZY) {
                delay(delay)
                runnable.run()
                jobs.remove(weakRef)
            }
            jobs[weakRef] = job
            job.start()
            return true
        }catch (e: Exception){
            LocalLog.e(TAG,"",e)
        }
        return true
    }

    fun cleanupQueue() {
        LocalLog.d(TAG,"cleanupQueue: ${Exception().stackTraceToString()}")
        try {
            // Snapshot the entries before clearing, the entries view is live
            val wasList: Set<MutableMap.MutableEntry<WeakReference<Runnable>, Job>> = jobs.entries.toSet()
            // Clearing the map before cancelling means a cancelled job's own removal finds nothing
            // to remove.
            jobs.clear()
            wasList.forEach {
                it.value.cancel()
            }
        }catch (e: Exception){
            LocalLog.e(TAG,"",e)
        }
    }

    override fun execute(command: Runnable) {
        postRunnable(command)
    }

    companion object {
        private const val THREAD_PRIORITY_DEFAULT = -1000

        private var indexPointer = 0
    }
}
