package com.telletro.kds

import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Job 13: with a print scheme whose meal specs say `range`, Processing shows only the orders inside the range the
 * host gives; a 1019 language push reloads the order-type names from the host.
 */
@RunWith(RobolectricTestRunner::class)
class LanguagePushTest : KdsTest() {
    @Test
    fun rangeFilterAndLanguagePushReloadFromHost() {
        startHost()
        startApp()
        pairToHome(scheme = "Noodle Station")
        // the range of scheme 3 holds the specs 1031 and 1071: orders 1002, 1005, 1007, not 1001
        app.waitFor("the range-filtered orders") { app.texts().any { "1002" in it } }
        assertFalse(app.texts().toString(), app.texts().any { "1001" in it })

        val names = File.createTempFile("languages", ".json").apply {
            deleteOnExit()
            writeText("""{"en":{"14":"Eat In","3":"Collect","12":"Walk Up","2":"Courier"},"zh-hans":{}}""")
        }
        val before = app.texts()
        host!!.command("languages ${names.absolutePath}")
        app.waitFor("the new order-type names, before: $before") {
            app.texts().any { it in listOf("Eat In", "Collect", "Walk Up", "Courier") }
        }
    }
}

