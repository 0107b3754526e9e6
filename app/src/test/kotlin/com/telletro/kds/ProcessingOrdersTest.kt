package com.telletro.kds

import androidx.compose.ui.semantics.SemanticsActions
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
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Job 5: the host's open orders on Home's Processing tab with count, type names and elapsed time; a pushed order
 * without refresh; prev/next pages; refresh reloads; the type filter keeps one type.
 */
@RunWith(RobolectricTestRunner::class)
class ProcessingOrdersTest : KdsTest() {

    private fun pageArrow(next: Boolean) {
        val page = app.nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text.matches(Regex("\\d+/\\d+")) } == true }.boundsInRoot
        val arrows = app.nodes().filter { it.config.getOrNull(SemanticsActions.OnClick) != null }.map { it.boundsInRoot }
            .filter { page.center.y in it.top..it.bottom }
        val arrow = if (next) arrows.filter { it.left >= page.right }.minBy { it.left } else arrows.filter { it.right <= page.left }.maxBy { it.right }
        app.tap(arrow.center.x, arrow.center.y)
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

        // eleven orders: the rest on the next page, and back; refresh reloads from the host
        app.waitForText("1/2")
        pageArrow(next = true)
        app.waitForText("2/2")
        pageArrow(next = false)
        app.waitForText("1/2")
        val toasts = ShadowToast.shownToastCount()
        app.tapText(app.string(R.string.refresh_text))
        app.waitFor("the reload") { ShadowToast.shownToastCount() > toasts && app.lastToast() == app.string(R.string.op_refresh_success) }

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
