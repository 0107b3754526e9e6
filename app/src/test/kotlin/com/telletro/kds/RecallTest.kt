package com.telletro.kds

import com.telletro.kds.global.common.types.FontSizeTypeEnum
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job 7: the host's finished orders on the Recall tab, headed in the font size chosen in Settings; tapping one
 * recalls it on the host and it is back in Processing.
 */
@RunWith(RobolectricTestRunner::class)
class RecallTest : KdsTest() {
    @Test
    fun recallFinishedOrder() {
        startHost(); startApp()
        pairToHome()
        app.waitForText("(7)", 15_000)
        app.tapText(app.string(R.string.app_setting_text))
        app.waitForText(app.string(R.string.font_color_text))
        app.tapText(app.string(R.string.font_color_text)); app.advance(300)
        app.tapText(app.string(R.string.large_text)); app.advance(300)
        app.back(); app.advance(1000)
        app.tapText(app.string(R.string.recall_text))
        app.waitForText("998")
        // the order type in 998's header: the first "Dine In" after 998 in the tree (Processing's cards lie there too)
        val nodes = app.nodes()
        val dineIn = app.withText("Dine In").map { it.id }
        val type = nodes.drop(nodes.indexOfFirst { it.id == app.withText("998").single().id }).first { it.id in dineIn }
        assertEquals(FontSizeTypeEnum.FONT_SIZE_LARGE.orderType, app.textStyle(type).fontSize)
        app.tapText("998") // its header
        app.waitForText("(8)") // back in Processing
        assertEquals(0, hostState("998"))
    }
}
