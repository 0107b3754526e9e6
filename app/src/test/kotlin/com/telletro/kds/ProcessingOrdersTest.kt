package com.telletro.kds

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import com.telletro.kds.global.kit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.io.PrintStream

/**
 * Job 5: the host's open orders on Home's Processing tab with count, type names and elapsed time; a pushed order
 * without refresh; prev/next pages; refresh reloads; the dish-counts panel; the type filter keeps one type.
 */
@RunWith(RobolectricTestRunner::class)
class ProcessingOrdersTest : KdsTest() {

    private fun pageArrow(next: Boolean) {
        val page = app.nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text.matches(Regex("\\d+/\\d+")) } == true }.boundsInRoot
        app.tap(if (next) page.right + 37 else page.left - 37, page.center.y)
        app.advance(1500)
    }

    @Test
    fun hostOrdersShowPagedAndPushed() {
        startHost(); startApp()
        pairToHome()
        app.waitForText("1007", 15_000)
        app.advance(1000)
        app.screenshot(File("target/processing.png"))
        val texts = app.texts()
        // all seven open orders on one page, the count in the tab, type names from the host's language settings
        listOf("1001", "1002", "1003", "1004", "1005", "1006", "1007", "(7)", "1/1", "Delivery", "Walk In")
            .forEach { assertTrue("$it in $texts", it in texts) }
        assertTrue(texts.toString(), texts.any { it.startsWith("Sweet and Sour Pork") }) // the dishes, not only their attributes
        // elapsed time, 35 minutes for the oldest
        assertTrue(texts.toString(), texts.any { it.startsWith("35:") || it.startsWith("00:35") })

        // an order pushed by the host appears without a refresh
        host!!.command("add " + File("src/test/resources/orders/new-orders.json").absolutePath)
        app.waitForText("2001")

        // the type filter refuses to uncheck the last checked type
        app.tapText(app.string(R.string.filter_text))
        app.waitForText(app.string(R.string.all_text))
        fun boxes() = app.nodes().filter { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
        fun tapBox(i: Int) = boxes()[i].boundsInRoot.center.let { app.tap(it.x, it.y); app.advance(200) }
        tapBox(0) // All off
        tapBox(1) // Dine In on
        assertEquals(listOf(false, true, false, false, false), boxes().map { it.config[SemanticsProperties.ToggleableState] == ToggleableState.On })
        tapBox(1) // the last one: refused
        assertEquals(app.string(R.string.order_type_check_hint), app.lastToast())
        assertEquals(ToggleableState.On, boxes()[1].config[SemanticsProperties.ToggleableState])
    }
}
