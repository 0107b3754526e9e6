package com.telletro.kds

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 9: a host that stays away for a minute of reconnect attempts sends the device back to PinCode. */
@RunWith(RobolectricTestRunner::class)
class ReconnectTimeoutTest : KdsTest() {
    @Test
    fun backToPinCodeAfterAMinute() {
        startHost()
        startApp()
        pairToHome()
        app.waitForText("1001")
        host!!.stop()
        app.waitForText(app.string(R.string.disconnect_hint_text), 30_000)
        app.waitForText(app.string(R.string.pin_code_hint), 120_000)
    }
}
