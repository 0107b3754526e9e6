package com.telletro.kds

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 6: dish, part of a dish and whole order completed from the card on the host; a host-cancelled order's card. */
@RunWith(RobolectricTestRunner::class)
class CompleteWorkTest : KdsTest() {
    private fun hostState(no: String) = host!!.command("list").lines().first { it.startsWith("$no ") }.substringAfter("kdsState ").substringBefore(" ").toInt()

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
    fun completeDishPartAndOrder() {
        startHost(); startApp()
        pair()
        app.waitForText("1007", 15_000)

        // a one-portion dish: done on the host, the card strikes it, success toast
        app.tapText("Sweet and Sour Pork")
        app.waitFor("the dish completed") { app.lastToast() == app.string(R.string.item_completion_successful_text) }
        assertEquals(10, hostState("1006"))

        // two portions: the cut-vegetables dialog completes one of them
        app.tapText("Dumplings")
        app.waitForText(app.string(R.string.confirm))
        app.nodes().last { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == "1" } == true }
            .boundsInRoot.center.let { app.tap(it.x, it.y) } // the dialog's key, above the cards
        app.tapText(app.string(R.string.confirm))
        app.waitFor("part of the dish completed") { app.lastToast() == app.string(R.string.partial_item_completion_successful_text) }
        assertEquals(10, hostState("1005"))

        // the header completes the whole order: it leaves Processing
        app.tapText("1007")
        app.waitFor("1007 gone from Processing") { !app.hasText("1007") }
        assertEquals(20, hostState("1007"))
        assertEquals(app.string(R.string.order_complete_hint_text), app.lastToast())

        // the host cancels an order: its card says so, OK removes it
        host!!.command("cancel 1002")
        app.waitForText(app.string(R.string.okay_text))
        app.tapText(app.string(R.string.okay_text))
        app.waitFor("1002 removed") { !app.hasText("1002") }
        assertFalse(app.hasText(app.string(R.string.okay_text)))
    }
}
