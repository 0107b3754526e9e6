package com.telletro.kds

import androidx.compose.ui.text.style.TextDecoration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 6: dish (and its undo), part of a dish and then the rest, an attribute and whole order completed from the card on the host; a host-cancelled order's card. */
@RunWith(RobolectricTestRunner::class)
class CompleteWorkTest : KdsTest() {
    /** The topmost node showing [text]. */
    private fun top(text: String) = app.withText(text).minBy { it.boundsInRoot.top }

    private fun tapTop(text: String) = top(text).boundsInRoot.center.let { app.tap(it.x, it.y) }

    /** Whether the topmost [text] is drawn struck through (a dish done in full). */
    private fun struck(text: String) = app.textStyle(top(text)).textDecoration == TextDecoration.LineThrough

    @Test
    fun completeDishPartAndOrder() {
        startHost(); startApp()
        pairToHome()
        app.waitForText("1006", 15_000)

        // a one-portion dish: done on the host, the card strikes it, success toast
        app.tapText("Sweet and Sour Pork")
        app.waitFor("the dish completed") { app.lastToast() == app.string(R.string.item_completion_successful_text) }
        assertEquals(10, hostState("1006"))
        // tapped again, the done dish is undone on the host
        app.advance(600) // past the row's guard against double taps
        app.tapText("Sweet and Sour Pork")
        app.waitFor("the dish undone") { hostState("1006") == 0 }

        // two portions (1005): the cut-vegetables dialog completes one of them, the card shows the part done
        tapTop("Dumplings")
        app.waitForText(app.string(R.string.confirm))
        app.tapText("-") // one portion less than the two left
        app.tapText(app.string(R.string.confirm))
        app.waitFor("part of the dish completed") { app.lastToast() == app.string(R.string.partial_item_completion_successful_text) }
        app.waitForText("1/2")
        assertEquals(10, hostState("1005"))
        // the dialog offers the portion left: the host has the dish in full, and the card it pushes strikes it through
        app.advance(600)
        tapTop("Dumplings")
        app.waitForText(app.string(R.string.confirm))
        app.tapText(app.string(R.string.confirm))
        app.waitFor("the dish struck through") { struck("Dumplings") }
        assertFalse(app.hasText("1/2"))

        // an attribute (1002's "Large") is done on its own
        app.tapText("Large")
        app.waitFor("the attribute completed") { hostState("1002") == 10 }

        // the header completes the whole order (1007, all its dishes on this scheme): it leaves Processing
        app.tapText("1007")
        app.waitForText("(6)")
        app.waitFor("the order completed") { app.lastToast() == app.string(R.string.order_complete_hint_text) }
        assertEquals(20, hostState("1007"))

        // the host cancels an order: its card says so, View opens it in a dialog whose OK removes it from Processing
        host!!.command("cancel 1006")
        val ok = app.string(R.string.okay_text)
        app.waitForText(app.string(R.string.view_text))
        app.tapText(app.string(R.string.view_text))
        app.waitFor("the cancelled order's dialog") { app.texts().count { it == ok } == 2 }
        app.withText(ok).last().boundsInRoot.center.let { app.tap(it.x, it.y) }
        app.waitForText("(5)")
        assertFalse(app.hasText(app.string(R.string.okay_text)))
    }
}
