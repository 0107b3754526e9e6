package com.telletro.kds

import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Job 14: a 3002 push replaces the device's print schemes; a 1012 push changes the PIN length PinCode asks for. */
@RunWith(RobolectricTestRunner::class)
class SettingPushTest : KdsTest() {
    @Test
    fun schemeAndPinLengthPushesReachTheDevice() {
        startHost()
        startApp()
        pairToHome()

        val schemes = File.createTempFile("schemes", ".json").apply {
            deleteOnExit()
            writeText("""[{"id":"scheme-1","name":"Grill Line","type":1,"createTime":1700000000000,"updateTime":1700000000000,"dingStyleIds":"[14,3,12,2]"}]""")
        }
        host!!.command("schemes ${schemes.absolutePath}")
        host!!.command("settings 56789")
        app.advance(1000)
        app.tapText(app.string(R.string.app_setting_text))
        app.waitForText("Grill Line")

        app.tapText(app.string(R.string.current_version_set_text))
        app.tapText(app.string(R.string.exit_text))
        app.waitForText(app.string(R.string.pin_code_hint))
        // four digits no longer make a whole PIN: nothing is checked yet
        "5678".forEach { app.tapText(it.toString()) }
        app.advance(1000)
        assertNotEquals(app.string(R.string.pin_code_error_hint), app.lastToast())
        app.tapText("9")
        app.waitFor("leaving PinCode with the 5-digit PIN") { !app.hasText(app.string(R.string.pin_code_hint)) }
    }
}
