package com.telletro.kds

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Job 7: the Recall tab lists the host's finished orders; tapping one recalls it back to Processing. */
@RunWith(RobolectricTestRunner::class)
class RecallTest : KdsTest() {
    @Test
    fun recalledOrderReturnsToProcessing() {
        startHost()
        startApp()
        connect()
        app.pinAndSetUp()
        app.tapText(app.string(R.string.recall_text), exact = false)
        app.waitForText("998", 15_000)
        app.screenshot(File("/tmp/tc/recall1.png"))
        app.tapText("998")
        app.waitFor("998 recalled on the host", 15_000) { host!!.command("list").lines().any { it.startsWith("998 ") && it.contains("kdsState 0") } }
        app.screenshot(File("/tmp/tc/recall2.png"))
        app.tapText(app.string(R.string.processing_text), exact = false)
        app.waitForText("998", 15_000)
    }

}

/**
 * KdsTest.pairToHome after connect(), waiting for PinCode to lay out its PIN slots (filled from the host's answer a
 * little after the hint shows) before the keys; drop it once pairToHome does the same.
 */
internal fun AppDriver.pinAndSetUp() {
    waitForText(string(R.string.pin_code_hint))
    advance(1500)
    KdsTest.PIN.forEach { tapText(it.toString()); advance(300) }
    waitForText(string(R.string.device_initialization_text))
    type("Kitchen 1")
    tapText(string(R.string.print_scheme_text))
    waitForText("Hot Kitchen")
    tapText("Hot Kitchen")
    tapText(string(R.string.enter_main_interface_text))
    waitForText(string(R.string.processing_text), exact = false)
}
