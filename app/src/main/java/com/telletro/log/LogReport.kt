/*
 * Logs each call to the console through LogUtils and stores it as a LogEntity through DBLogUtils
 * for later upload. init keeps the context, merchant id and user id in soft references, sets up
 * the database and HTTP layers, seeds the default LogMsg and records baseUrl; UploadWorker later
 * reads contextRef and baseUrl. The five level methods all call innerAddLog. If building the
 * message throws, a SYSTEM_WARM warning entry holding the exception text is stored instead.
 */
package com.telletro.log

import android.content.Context
import android.text.format.DateFormat
import android.util.Log
import androidx.annotation.IntDef
import com.telletro.log.data.AppTypeEnum
import com.telletro.log.data.LogEntity
import com.telletro.log.data.LogModuleEnum
import com.telletro.log.data.LogMsg
import com.telletro.log.dpq.DBLogUtils
import com.telletro.log.dpq.DBUtils
import com.telletro.log.http.HttpManager
import com.telletro.log.util.DeviceUtils
import com.telletro.log.util.IpUtils
import com.telletro.log.util.LogUtils
import com.telletro.log.util.UploadLogUtils
import java.lang.ref.SoftReference
import java.util.Date
import kotlin.jvm.JvmStatic

/**
 * 作用：log数据上报
 * 使用方法:
 *      在application进行初始化
 *      LogReport.init(this, baseUrl)
 *
 *      然后打印日志
 *      LogReport.i("TAG", "TITLE", "CONTENT")
 */
object LogReport {

    private const val TAG_SYSTEM_WARM = "SYSTEM_WARM"

    /**
     * Soft reference, so the garbage collector may clear the context and get() can return null;
     * innerAddLog's fallback path checks for this before using it.
     */
    var contextRef: SoftReference<Context>? = null

    /**
     * Empty until init runs; UploadWorker passes it to HttpManager.newRetrofit on every run.
     */
    var baseUrl = ""

    /**
     * Read only by the fallback path in innerAddLog, which builds its message without
     * LogMsg.getDefaultMsg.
     */
    private var merchantIdRef: SoftReference<String>? = null

    private var userIdRef: SoftReference<String>? = null

    /**
     * The database and HTTP layers are set up before LogMsg defaults are seeded with device SN,
     * inner IP and app version, and baseUrl is assigned before UploadLogUtils.init; isHost and
     * methodCount go straight to LogMsg.initDefaultMsg.
     */
    @JvmStatic
    fun init(context: Context, baseUrl: String, merchantId: String? = null, merchantName: String? = null, userId: String? = null, isHost: Boolean = false, methodCount:Int = 2) {
        contextRef = SoftReference(context)
        merchantIdRef = SoftReference(merchantId)
        userIdRef = SoftReference(userId)
        DBUtils.initDb(context)
        HttpManager.init(context)
        LogMsg.initDefaultMsg(merchantId, merchantName, userId, DeviceUtils.getSN(context), IpUtils.getInnerIpAddress(true), DeviceUtils.getAppVersionName(context), isHost, methodCount)
        this.baseUrl = baseUrl
        UploadLogUtils.init()
    }

    /**
     * Each level method passes its android.util.Log priority constant to innerAddLog, and
     * moduleEnum defaults to OTHER.
     */
    @JvmStatic
    fun v(tag: String?, title: String?, content: String?, moduleEnum: LogModuleEnum = LogModuleEnum.OTHER) {
        innerAddLog(Log.VERBOSE, tag, title, content, moduleEnum)
    }

    @JvmStatic
    fun d(tag: String?, title: String?, content: String?, moduleEnum: LogModuleEnum = LogModuleEnum.OTHER) {
        innerAddLog(Log.DEBUG, tag, title, content, moduleEnum)
    }

    @JvmStatic
    fun i(tag: String?, title: String?, content: String?, moduleEnum: LogModuleEnum = LogModuleEnum.OTHER) {
        innerAddLog(Log.INFO, tag, title, content, moduleEnum)
    }

    @JvmStatic
    fun w(tag: String?, title: String?, content: String?, moduleEnum: LogModuleEnum = LogModuleEnum.OTHER) {
        innerAddLog(Log.WARN, tag, title, content, moduleEnum)
    }

    @JvmStatic
    fun e(tag: String?, title: String?, content: String?, moduleEnum: LogModuleEnum = LogModuleEnum.OTHER) {
        innerAddLog(Log.ERROR, tag, title, content, moduleEnum)
    }

    private fun innerAddLog(@LogLevel level: Int, tag: String?, title: String?, content: String?, moduleEnum: LogModuleEnum = LogModuleEnum.OTHER) {
        // Console output happens for every call, even ones that are not stored; a null title or
        // content prints as the text null, so title null with content x gives "null; x".
        when(level){
            Log.VERBOSE-> LogUtils.v(tag, "$title; $content")
            Log.WARN-> LogUtils.w(tag, "$title; $content")
            Log.INFO-> LogUtils.i(tag, "$title; $content")
            Log.ERROR-> LogUtils.e(tag, "$title; $content")
            else-> LogUtils.d(tag, "$title; $content")
        }
        // Only calls with a tag and non-empty content are stored; content "" is printed but
        // dropped.
        if (tag == null || content.isNullOrEmpty()) return
        val logEntity = LogEntity()
        try {
            logEntity.level = level
            logEntity.tag = tag
            // Shared fields come from the default message seeded in init; only title, content and
            // module are set per call.
            val logMsg = LogMsg.getDefaultMsg()
            logMsg.title = title
            logMsg.content = content
            logMsg.module = moduleEnum.type.toString()
            logEntity.msg = logMsg
        } catch (e: Exception) {
            // Any exception while filling the entry turns it into a WARN under SYSTEM_WARM holding
            // e.message, so the failure itself is still stored.
            logEntity.level = Log.WARN
            logEntity.tag = TAG_SYSTEM_WARM
            val logMsg = LogMsg()
            logMsg.appType = AppTypeEnum.KIOSK.type
            logMsg.title = TAG_SYSTEM_WARM
            logMsg.content = e.message
            logMsg.module =  moduleEnum.type.toString()
            logMsg.time = System.currentTimeMillis()
            logMsg.merchantId = merchantIdRef?.get()
            logMsg.userId = userIdRef?.get()
            logMsg.ip = IpUtils.getInnerIpAddress(true)
            // SN and version are filled only while the context reference has not been cleared.
            if (contextRef?.get() != null){
                logMsg.msn = DeviceUtils.getSN(contextRef?.get())
                logMsg.version = DeviceUtils.getAppVersionName(contextRef?.get())
            }
            logEntity.msg = logMsg
        }
        // Reached on both paths, so every call that passes the tag and content check stores
        // exactly one entity.
        DBLogUtils.addLog(logEntity)
    }

    private fun getCurTimeStr(): String {
        val dateFormat = DateFormat.format("yyyy-MM-dd HH:mm:ss", Date())
        return dateFormat.toString()
    }

    @IntDef(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, )
    @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class LogLevel
}
