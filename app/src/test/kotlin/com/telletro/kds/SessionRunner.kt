package com.telletro.kds

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Starts the app under Robolectric (the Android host here) and plays a session script, one step a line:
 *   tap <text>        tap the visible text or content description
 *   tapxy <x> <y>     tap a point of the screen (screenshot pixels)
 *   type <text>       type into the focused field
 *   wait <ms>         let time pass
 *   back              press back
 *   shot <file.png>   write a screenshot
 * Lines starting with # are comments. Not part of the test run (its name matches no test pattern); run it with
 *   mvn -q install -DskipTests && mvn -q -pl app surefire:test -Dtest=SessionRunner -Dsession=FILE
 */
@RunWith(RobolectricTestRunner::class)
class SessionRunner {
    @Test
    fun run() {
        val script = File(System.getProperty("session") ?: error("give -Dsession=FILE"))
        val app = AppDriver()
        app.advance(500)
        for (raw in script.readLines()) {
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            val cmd = line.substringBefore(' ')
            val arg = line.substringAfter(' ', "")
            println("session: $line")
            when (cmd) {
                "tap" -> app.waitFor("'$arg'") { app.texts().any { it == arg } }.also { app.tapText(arg) }
                "tapxy" -> arg.split(' ').let { app.tap(it[0].toFloat(), it[1].toFloat()) }
                "type" -> app.type(arg)
                "wait" -> {
                    // as long on the app's clock as in real time, so the network threads keep pace
                    val end = System.currentTimeMillis() + arg.toLong()
                    while (System.currentTimeMillis() < end) { app.advance(16); Thread.sleep(8) }
                }
                "back" -> app.back()
                "shot" -> File(script.parentFile, arg).also { app.screenshot(it); println("session: wrote $it") }
                else -> error("unknown step: $line")
            }
        }
        println("session: screen texts ${app.texts()}")
    }
}
