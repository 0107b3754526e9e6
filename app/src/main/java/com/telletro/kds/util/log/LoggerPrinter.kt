/*
 * Sends the app's log calls through the orhanobut Logger. Its single adapter drops low priorities
 * and hands the formatted text to SLF4J loggers instead of writing to logcat. The adapter is
 * registered in the object's init block, so it is installed before any of v, d, i, w or e can run.
 * Each method folds the caller's tag into the message text, so the Logger itself always tags
 * output with the fixed global tag.
 */
package com.telletro.kds.util.log

import android.util.Log
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import org.slf4j.LoggerFactory

object LoggerPrinter : ILogPrinter {

    init {
        // Maps Android priorities onto SLF4J levels, with ASSERT sharing error. A null tag falls
        // back to the global tag.
        val logLevelFilter: ((Int, String?, String) -> Unit) = { level, tag, msg ->
            when (level) {
                Log.VERBOSE -> LoggerFactory.getLogger(tag ?: "com.telletro.kds").trace(msg)

                Log.DEBUG -> LoggerFactory.getLogger(tag ?: "com.telletro.kds").debug(msg)

                Log.INFO -> LoggerFactory.getLogger(tag ?: "com.telletro.kds").info(msg)

                Log.WARN -> LoggerFactory.getLogger(tag ?: "com.telletro.kds").warn(msg)

                Log.ERROR,
                Log.ASSERT -> LoggerFactory.getLogger(tag ?: "com.telletro.kds").error(msg)
            }
        }

        Logger.addLogAdapter(object : AndroidLogAdapter(
            PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)  // （可选）是否显示线程信息
                .methodCount(1)         // （可选）要显示的方法行数
                .methodOffset(2)        // （可选）隐藏内部方法调用到偏移量
                .tag("com.telletro.kds")     // （可选）每个日志的全局标记
                .logStrategy { priority, tag, message -> logLevelFilter(priority, tag, message) }
                .build()
        ) {
            // Only priorities above INFO get through, meaning WARN, ERROR and ASSERT. Calls to v,
            // d and i are discarded before any formatting happens.
            override fun isLoggable(priority: Int, tag: String?): Boolean = priority > Log.INFO
        })
    }

    override fun v(tag: String, message: String) {
        Logger.v("$tag      $message")
    }

    override fun d(
        tag: String,
        message: String
    ) {
        Logger.d("$tag      $message")
    }

    override fun i(tag: String, message: String) {
        Logger.i("$tag      $message")
    }

    override fun w(tag: String, message: String, error: Throwable?) {
        // The stack trace is written into the message text itself. A null error is printed as
        // "error: null".
        Logger.w("$tag      $message      error: ${error?.stackTraceToString()}")
    }

    override fun e(tag: String, message: String, error: Throwable?) {
        Logger.e(error, "$tag      $message")
    }
}
