/*
 * Runs as a WorkManager job that sends a batch of stored logs to the server and deletes them once
 * sent. toUpload checks system memory using LogReport's context, reads up to 30 entries,
 * serializes them with Gson and posts them through an HttpApi built from LogReport.baseUrl. The
 * post runs in an IO coroutine, so doWork returns success before the upload finishes.
 */
package com.telletro.log

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.telletro.log.dpq.DBLogUtils
import com.telletro.log.http.HttpApi
import com.telletro.log.http.HttpManager
import com.telletro.log.util.DeviceCheckUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 作用：上传服务
 */
class UploadWorker(context: Context, parameters: WorkerParameters) : Worker(context, parameters) {

    private val scope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.IO + SupervisorJob())
    }

    override fun doWork(): Result {
        toUpload()
        return Result.success()
    }

    private fun toUpload() {
        if (!DeviceCheckUtils.isSystemMemoryIdle(LogReport.contextRef?.get())){
            // While memory is busy, the post-increment skips five runs (counter 0 to 4); on the
            // sixth, 5 < 5 fails and the upload proceeds anyway.
            if (noIdleTime++ < MAX_IDLE_TIME){
                return
            }
        }
        noIdleTime = 0
        val logList = DBLogUtils.getLogList(UPLOAD_NUM)
        if (logList.isEmpty()) return

        val requestBody = Gson().toJson(logList)
            .toRequestBody("application/json; charset=UTF-8".toMediaTypeOrNull())

        val api = HttpManager.newRetrofit(LogReport.baseUrl).create(HttpApi::class.java)

        // The batch is deleted only if uploadLogs returns without throwing; on failure the error
        // is printed and the logs stay for a later run.
        scope.launch(CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }) {
            api.uploadLogs(requestBody)
            DBLogUtils.deleteLogList(logList)
        }
    }

    companion object {
        private const val TIME_DIVIDER = 20L

        private const val MAX_IDLE_TIME = 5

        private const val UPLOAD_NUM = 30

        // Kept across runs: the work manager builds a new worker for each run.
        private var noIdleTime = 0
    }


}
