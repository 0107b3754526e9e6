/*
 * The host is stopped after PinCode shows and before the PIN is typed. The test then expects the
 * connect-error toast and red error pixels, while the PinCode hint stays on screen.
 */
package com.telletro.kds

import com.telletro.kds.ConnectHostTest.Companion.ERROR_RED
import com.telletro.kds.ConnectHostTest.Companion.pixels
import com.telletro.kds.ConnectHostTest.Companion.settle
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** PinCode's connection-failure result (1): a PIN entered while the host is gone shakes and toasts the connect error. */
@RunWith(RobolectricTestRunner::class)
class PinHostDownTest : KdsTest() {
    @Test
    fun pinWithoutHostToastsConnectError() {
        startHost(); startApp(); connect()
        val hint = app.string(R.string.pin_code_hint)
        settle(app, hint)
        // Setting host to null keeps KdsTest.stopAll from stopping it a second time, because it
        // calls host?.stop().
        host!!.stop()
        host = null
        PIN.forEach { app.tapText(it.toString()) }
        // The generous 20 s bound leaves room for the failed connection attempt to give up before
        // the toast appears.
        app.waitFor("pin_code_connect_error_hint", 20_000) {
            app.lastToast() == app.string(R.string.pin_code_connect_error_hint)
        }
        assertTrue(app.hasText(hint) && pixels(app, ERROR_RED) > 0)
    }
}
