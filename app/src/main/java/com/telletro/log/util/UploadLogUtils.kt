/*
 * Periodically uploads stored log rows and deletes them once the server accepts them. init
 * schedules toUpload every 20 seconds on a single-thread scheduler. Each run reads up to 30 of the
 * oldest rows, posts them as JSON through a Retrofit client built from LogReport.baseUrl, and
 * collects the response in a coroutine on the IO dispatcher. Rows stay in the database until the
 * response reports success. destroy cancels the schedule, and init can then start it again.
 */
package com.telletro.log.util

import com.google.gson.Gson
import com.telletro.log.LogReport
import com.telletro.log.dpq.DBLogUtils
import com.telletro.log.http.HttpApi
import com.telletro.log.http.HttpManager
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

object UploadLogUtils {

    private const val tag = "UploadLogUtils"

    private const val UPLOAD_NUM = 30

    private const val TIME_DIVIDER = 20L //多长时间发起一次，单位秒

    private const val MAX_IDLE_TIME = 5 //内存不空闲时最多跳过的次数

    private var noIdleTime = 0 //因内存不空闲已跳过的次数

    /**
     * A second call while a schedule exists does nothing, so only one periodic task runs.
     */
    @Synchronized
    fun init() {
        if (schedulerFuture != null) {
            return
        }
        schedulerFuture =
            scheduler.scheduleAtFixedRate(this::toUpload, TIME_DIVIDER, TIME_DIVIDER, TimeUnit.SECONDS)
    }

    private var schedulerFuture: ScheduledFuture<*>? = null

    private fun toUpload() {
        // When memory is idle, the counter is not incremented. Otherwise the postfix increment
        // skips five busy ticks (counter 0 to 4). On the sixth busy tick the counter reads 5, and
        // the upload runs anyway, at least once every 120 seconds.
        if (DeviceCheckUtils.isSystemMemoryIdle(LogReport.contextRef?.get()) || noIdleTime++ >= MAX_IDLE_TIME) {
            noIdleTime = 0
            val logList = DBLogUtils.getLogList(UPLOAD_NUM)
            if (logList.isEmpty()) {
                return
            }

            val json = Gson().toJson(logList)
            val requestBody = json.toRequestBody("application/json; charset=UTF-8".toMediaTypeOrNull())

            val api: HttpApi?
            try {
                api = HttpManager.newRetrofit(LogReport.baseUrl).create(HttpApi::class.java)
            } catch (e: Exception) {
                LogUtils.e("LLLLL", "init exception: ${e.message}")
                return
            }
            if (api != null) {
                scope.launch {
                    api.uploadLog(requestBody).flowOn(Dispatchers.IO).catch {
                        LogUtils.e("LLLLL", "toUpload onFailure: ${it.message}")
                    }.collectLatest {
                        it?.let { bean ->
                            if (bean.isSuccessful()) {
                                LogUtils.d("LLLLL", "toUpload success")
                                // Deletes exactly the rows that were sent. Rows written later stay
                                // for a later run.
                                DBLogUtils.deleteLogList(logList)
                            } else {
                                LogUtils.d("LLLLL", "toUpload failture: ${bean.msg}")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With one thread, runs of toUpload never overlap, so noIdleTime is touched by only one thread
     * at a time.
     */
    private val scheduler by lazy { Executors.newScheduledThreadPool(1) }


    /**
     * SupervisorJob keeps one failed upload from cancelling the scope. The handler logs any
     * exception that is not caught in the flow.
     */
    private val scope by lazy {
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob() + CoroutineExceptionHandler { _, exception ->
            LogUtils.e(tag, "Unhandled exception: ${exception.message}\n${exception.stackTraceToString()}")
        })
        scope
    }

    /**
     * Interrupts a run in progress. The scheduler thread itself stays alive, so init can reuse it.
     */
    fun destroy() {
        schedulerFuture?.cancel(true)
        schedulerFuture = null
    }
}
