package com.telletro.kds

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 9: a lost host shows the disconnect card until the reconnect; a kick (-99) goes back to PinCode. */
@RunWith(RobolectricTestRunner::class)
class ConnectionLossTest : KdsTest() {
    @Test
    fun disconnectCardThenReconnectThenKick() {
        startHost()
        startApp()
        pairToHome()
        app.waitForText("1001")
        val card = app.string(R.string.disconnect_hint_text)
        host!!.stop()
        app.waitForText(card, 30_000)
        startHost()
        // the next attempt, at most 10 s on, reconnects and the orders come back
        app.waitFor("the reconnect", 30_000) { !app.hasText(card) && app.hasText("1001") }
        host!!.command("remove")
        app.waitForText(app.string(R.string.pin_code_hint), 15_000)
    }

}
