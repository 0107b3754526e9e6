package com.telletro.kds

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.jetbrains.skia.EncodedImageFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import javax.imageio.ImageIO

/** Job 2: the ConnectionHost keypad flags an invalid IP and won't connect, toasts an unreachable host, opens PinCode. */
@RunWith(RobolectricTestRunner::class)
class ConnectHostTest : KdsTest() {
    @Test
    fun keypadConnectsOnlyToAValidReachableHost() {
        startHost(); startApp()
        app.waitForText(app.string(R.string.link_host))
        assertEquals(0, pixels(app, BORDER_RED))

        // an invalid address: red border and red error line; connect does nothing
        "$NOBODY.".forEach { app.tapText(it.toString()) }
        assertTrue(app.hasText("$NOBODY."))
        assertTrue(pixels(app, BORDER_RED) > 0 && pixels(app, ERROR_RED) > 0)
        app.tapText(app.string(R.string.link_host_btn))
        app.advance(1000)
        assertNull(app.lastToast())
        assertTrue(app.hasText(app.string(R.string.link_host)))

        // a valid address clears the flags; nothing listens there, so connect toasts and flags it again
        delete(1)
        assertEquals(0, pixels(app, BORDER_RED) + pixels(app, ERROR_RED))
        app.tapText(app.string(R.string.link_host_btn))
        app.waitFor("toast_input_ip", 30_000) { app.lastToast() == app.string(R.string.toast_input_ip) }
        assertTrue(pixels(app, BORDER_RED) > 0 && pixels(app, ERROR_RED) > 0)

        // the host's address opens PinCode
        delete(NOBODY.length)
        connect()
        app.waitForText(app.string(R.string.pin_code_hint))
    }

    private fun delete(times: Int) {
        val key = app.nodes().single { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("") }
        repeat(times) { app.tap(key.boundsInRoot.center.x, key.boundsInRoot.center.y) }
    }

    companion object {
        /** A loopback address where nothing listens. */
        const val NOBODY = "127.0.0.254"
        const val BORDER_RED = 0xFFFFC0C0.toInt()
        const val ERROR_RED = 0xFFFF4A4A.toInt()

        /** Waits for [text], then lets the page transition end (the leaving page's keys share the digits' texts). */
        fun settle(app: AppDriver, text: String) {
            app.waitForText(text)
            app.advance(1500)
        }

        /** How many pixels of the last frame drawn have exactly [argb] (a render at another time would stall the clock). */
        fun pixels(app: AppDriver, argb: Int): Int {
            val png = (app.host.lastFrame ?: app.host.render()).encodeToData(EncodedImageFormat.PNG)!!.bytes
            val img = ImageIO.read(ByteArrayInputStream(png))
            var n = 0
            for (y in 0 until img.height) for (x in 0 until img.width) if (img.getRGB(x, y) == argb) n++
            return n
        }
    }
}
