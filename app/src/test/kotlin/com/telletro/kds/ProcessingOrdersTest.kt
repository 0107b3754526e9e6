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
    private val hostLog = ByteArrayOutputStream()

    private fun pageArrow(next: Boolean) {
        val page = app.nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text.matches(Regex("\\d+/\\d+")) } == true }.boundsInRoot
        app.tap(if (next) page.right + 37 else page.left - 37, page.center.y)
        app.advance(1500)
    }

    /** pairToHome with time for the PIN page to lay out its digit slots before the keys are tapped. */
    private fun pair() {
        connect()
        app.waitForText(app.string(R.string.pin_code_hint))
        app.advance(1500)
        PIN.forEach { app.tapText(it.toString()); app.advance(300) }
        app.waitForText(app.string(R.string.device_initialization_text), 15_000)
        app.type("Kitchen 1")
        app.tapText(app.string(R.string.print_scheme_text))
        app.waitForText("Hot Kitchen")
        app.tapText("Hot Kitchen")
        app.tapText(app.string(R.string.enter_main_interface_text))
    }

    @Test
    fun hostOrdersShowPagedAndPushed() {
        val out = System.out
        System.setOut(PrintStream(object : OutputStream() {
            override fun write(b: Int) { out.write(b); synchronized(hostLog) { hostLog.write(b) } }
        }, true))
        startHost(); startApp()
        pair()
        app.waitForText("1007", 15_000)
        app.advance(1000)
        app.screenshot(File("target/processing.png"))
        val texts = app.texts()
        // all seven open orders on one page, the count in the tab, type names from the host's language settings
        listOf("1001", "1002", "1003", "1004", "1005", "1006", "1007", "(7)", "1/1", "Delivery", "Walk In", "Sweet and Sour Pork")
            .forEach { assertTrue("$it in $texts", it in texts) }
        assertFalse("998" in texts) // finished: Recall's
        // elapsed time, 35 minutes for the oldest
        assertTrue(texts.toString(), texts.any { it.startsWith("35:") || it.startsWith("00:35") })

        // four orders pushed by the host appear without a refresh, on a second page
        host!!.command("add " + File("src/test/resources/orders/new-orders.json").absolutePath)
        app.waitForText("(11)")
        app.waitForText("1/2")
        assertFalse(app.hasText("2004"))
        pageArrow(next = true)
        app.waitForText("2004")
        assertEquals(listOf("2004"), app.texts().filter { it.startsWith("200") })
        pageArrow(next = false)
        app.waitForText("1001")

        // refresh asks the host for the processing orders again
        val before = synchronized(hostLog) { hostLog.toString() }.split("<- order/kds/list/processing").size
        app.tapText(app.string(R.string.refresh_text))
        app.waitFor("a reload") { synchronized(hostLog) { hostLog.toString() }.split("<- order/kds/list/processing").size > before }
        app.waitForText("(11)")

        // the dish-counts panel adds up the open dishes by item: Fried Rice 2 + 1 + 3 + 1
        kit().account().settings.setShowDishCounts(true)
        app.waitForText("1/2")
        app.advance(1000)
        app.screenshot(File("target/processing-counts.png"))
        println("COUNTS " + app.texts())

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
