package com.telletro.kds

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 7: the host's finished orders on the Recall tab; tapping one recalls it on the host and it is back in Processing. */
@RunWith(RobolectricTestRunner::class)
class RecallTest : KdsTest() {
    @Test
    fun recallFinishedOrder() {
        startHost(); startApp()
        pairToHome()
        app.waitForText("(7)", 15_000)
        app.tapText(app.string(R.string.recall_text))
        app.waitForText("998")
        app.tapText("998") // its header
        app.waitForText("(8)") // back in Processing
        assertEquals(0, hostState("998"))
    }
}
