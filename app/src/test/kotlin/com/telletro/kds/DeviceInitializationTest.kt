package com.telletro.kds

import com.telletro.kds.ConnectHostTest.Companion.ERROR_RED
import com.telletro.kds.ConnectHostTest.Companion.pixels
import com.telletro.kds.ConnectHostTest.Companion.settle
import com.telletro.kds.global.kit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job 4: the device name is checked (error line), the print schemes come from the host, Enter saves both and opens
 * Home; with both saved, the next pairing skips DeviceInitialization (job 3's second branch).
 */
@RunWith(RobolectricTestRunner::class)
class DeviceInitializationTest : KdsTest() {
    @Test
    fun nameAndSchemeSavedThenHome() {
        startHost(); startApp(); connect()
        val hint = app.string(R.string.pin_code_hint)
        settle(app, hint)
        PIN.forEach { app.tapText(it.toString()) }
        val title = app.string(R.string.device_initialization_text)
        app.waitForText(title)

        app.type("K")
        val redWhenInvalid = pixels(app, ERROR_RED)
        app.type("Kitchen 1")
        assertTrue(pixels(app, ERROR_RED) < redWhenInvalid)

        app.tapText(app.string(R.string.print_scheme_text))
        app.waitForText("Noodle Station")
        assertTrue(app.hasText("Hot Kitchen") && app.hasText("Drinks Bar"))
        app.tapText("Drinks Bar")
        app.advance(1000)
        app.tapText(app.string(R.string.enter_main_interface_text))
        val home = app.string(R.string.processing_text)
        app.waitFor("Home") { app.texts().any { it.contains(home) } }
        assertEquals("Kitchen 1", kit().account().settings.deviceName.value)
        assertEquals("scheme-2", kit().account().settings.filterPrinterSchemeId.value)

        // the next start pairs straight to Home
        app.close()
        startApp()
        settle(app, hint)
        PIN.forEach { app.tapText(it.toString()) }
        app.waitFor("Home") { app.texts().any { it.contains(home) } }
    }
}
