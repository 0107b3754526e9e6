/*
 * LocalLog is the app-wide log facade. Its level methods add the configured prefix to the tag and
 * pass the call to the current printer. configure sets that prefix and printer and installs a
 * crash handler. prefix and printer are mutable fields inherited from LogBuilder, so configure
 * should run before logging; until it does, tags pass through unchanged. On an uncaught exception,
 * the handler logs it, writes the stack trace to a new file, queues a CRASH report and then kills
 * the process.
 */
package com.telletro.kds.util.log

import android.content.Context
import android.text.TextUtils
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LocalLog : LogBuilder() {

    /**
     * 崩溃时存储
     */
    @JvmStatic
    fun configure(context: Context, config: LogBuilder.() -> Unit) {
        // The caller's block runs with LocalLog as its receiver, so assigning prefix or printer
        // changes this object before the handler is installed.
        config()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            val crashInfo: String = Log.getStackTraceString(e)
            e(prefix + "-CRASH","crash: ", e)
            try {
                // getCrashFile deletes and recreates the log folder first, so only the newest
                // crash file stays on disk.
                val logFile: File = getCrashFile(context)
                Log.e(prefix + "-CRASH","crash: start  logFile=" + logFile.absolutePath)
                val stream = FileOutputStream(logFile)
                // A fixed header string goes at the top of the file, ahead of the stack trace.
                stream.write("1.0.11----2026050718-/----".toByteArray())
                val ps = PrintWriter(stream)
                e.printStackTrace(ps)
                // Closing the PrintWriter flushes the trace and also closes the FileOutputStream
                // under it.
                ps.close()
                Log.e(prefix + "-CRASH","crash: end")
                LogReportManger.uploadLog(
                    UploadLogEntity.SimpleLog(
                        LogScene.CRASH,
                        null,
                        hashMapOf("info" to crashInfo)
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // This runs whether writing and uploading succeeded or threw, so the process ends
                // once the handler has done its work.
                android.os.Process.killProcess(android.os.Process.myPid())
            }
        }
    }

    private fun getTag(tag: String): String {
        // With prefix "KDS", the tag "Net" becomes "KDS-Net"; with an empty prefix, the tag is
        // left unchanged.
        return if (TextUtils.isEmpty(prefix)) tag else "${prefix}-${tag}"
    }

    private fun getCrashFile(context: Context): File {
        val format = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault())
        val cacheDir = File(context.filesDir, "log")
        if (cacheDir.exists()) cacheDir.deleteRecursively()
        cacheDir.mkdirs()
        // The name follows the pattern crash-yyyy-MM-dd_HH-mm-ss.log and uses the device's default
        // locale.
        return File(cacheDir, "crash-${format.format(Date())}.log")

    }

    @JvmStatic
    fun v(tag: String, message: String) {
        printer.v(getTag(tag), message)
    }

    @JvmStatic
    fun d(tag: String, message: String) {
        printer.d(getTag(tag), message)
    }


    @JvmStatic
    fun i(tag: String, message: String) {
        printer.i(getTag(tag), message)
    }

    @JvmStatic
    fun w(tag: String, message: String, error: Throwable? = null) {
        printer.w(getTag(tag), message, error)
    }

    @JvmStatic
    fun e(tag: String, message: String, error: Throwable? = null) {
        printer.e(getTag(tag), message, error)
    }
}
