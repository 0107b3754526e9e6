package com.telletro.kds

import android.app.ActivityManager
import android.content.Context
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.read.ListAppender
import com.telletro.kds.logserver.LogServer
import com.telletro.kds.util.log.LocalLog
import com.telletro.log.data.LogModuleEnum
import com.telletro.log.dpq.DBLogUtils
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.File

/**
 * Job 11: LocalLog writes its lines; log records are stored, uploaded by the timed batch to the log server stand-in
 * and deleted once it takes them, kept while it cannot be reached; the crash handler writes its crash file.
 */
@RunWith(RobolectricTestRunner::class)
class LogsTest : KdsTest() {
    @Test
    fun recordsAreStoredUploadedAndCrashesFiled() {
        val lines = ListAppender<ILoggingEvent>().apply { start() }
        ((LoggerFactory.getILoggerFactory() as LoggerContext).getLogger(Logger.ROOT_LOGGER_NAME)).addAppender(lines)
        val application = RuntimeEnvironment.getApplication()
        // memory idle, so each 20 s tick uploads
        shadowOf(application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { availMem = 1_000_000_000; threshold = 100_000_000 })
        startApp()
        LocalLog.w("LogsTest", "a local line")
        assertTrue(lines.list.any { "FP-LogsTest" in it.formattedMessage && "a local line" in it.formattedMessage })
        val created = DBLogUtils.getLogList(100).filter { "Create" in it.msg.content.orEmpty() }
        assertTrue("no stored record of MainActivity's start", created.isNotEmpty())

        // the crash handler writes its file (and a CRASH record)
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("td-boom"))
        val crashFiles = File(application.filesDir, "log").listFiles().orEmpty().filter { it.name.startsWith("crash-") }
        assertTrue(crashFiles.any { "td-boom" in it.readText() })

        // the log server is down at the first tick: the records stay
        Thread.sleep(22_000)
        assertTrue(DBLogUtils.getLogList(100).map { it.id }.containsAll(created.map { it.id }))

        // with the server up, the next tick delivers them and they are deleted
        val server = LogServer().also { it.start(logPort) }
        try {
            app.waitFor("the upload", 30_000) { server.received().any { "Create" in it.toString() } }
            assertTrue(server.received().any { it.getAsJsonObject("msg")?.get("module")?.asString == LogModuleEnum.CRASH.type.toString() })
            app.waitFor("the uploaded records deleted") { DBLogUtils.getLogList(100).none { r -> created.any { it.id == r.id } } }
        } finally {
            server.stop()
        }
    }

    companion object {
        private var logPort = 0

        /** Before the application starts (it reads kds.log.baseUrl): a free port with no server on it yet. */
        @BeforeClass
        @JvmStatic
        fun pointLogsAtStandIn() {
            val probe = LogServer()
            logPort = probe.start(0)
            System.setProperty("kds.log.baseUrl", probe.baseUrl)
            probe.stop()
        }
    }
}
