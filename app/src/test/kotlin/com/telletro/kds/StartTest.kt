package com.telletro.kds

import com.telletro.kds.global.kit
import com.telletro.kds.transfer.http.BaseUIState
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 1: the start opens ConnectionHost with no saved host, and PinCode, reconnecting by itself, with one. */
@RunWith(RobolectricTestRunner::class)
class StartTest : KdsTest() {
    @Test
    fun firstScreenFollowsTheSavedHost() {
        startHost()
        startApp()
        app.waitForText(app.string(R.string.link_host))
        assertSame(app.activity.application, kit().context.applicationContext)
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(BaseUIState::class.java))
        // a keypad digit tapped through dispatchTouchEvent reaches the IP box
        app.tapText(hostIp.take(1))
        app.waitForText(hostIp.take(1))
        hostIp.drop(1).forEach { app.tapText(it.toString()) }
        app.tapText(app.string(R.string.link_host_btn))
        app.waitForText(app.string(R.string.pin_code_hint))

        // the next start, with the host's IP saved, opens PinCode and connects to the host by itself
        app.close()
        host!!.stop()
        startHost()
        startApp()
        app.waitForText(app.string(R.string.pin_code_hint))
        app.waitFor("a connection to the saved IP", 30_000) { host!!.connectedDevices > 0 }
    }
}
