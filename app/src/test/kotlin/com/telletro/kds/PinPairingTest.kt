/*
 * Drives PinCode through four ways out in sequence: a wrong PIN; five top-left taps back to
 * ConnectionHost and a reconnect; the privacy link and back; and finally the right PIN. After each
 * step it waits for the PinCode hint to settle before going on.
 */
package com.telletro.kds

import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.telletro.kds.ConnectHostTest.Companion.pixels
import com.telletro.kds.ConnectHostTest.Companion.settle
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Job 3: a wrong PIN shakes the dots and toasts; five taps top-left go back to ConnectionHost; the policy link opens
 * Privacy (privacy.html); the right PIN on a new install opens DeviceInitialization.
 */
@RunWith(RobolectricTestRunner::class)
class PinPairingTest : KdsTest() {
    @Test
    fun pinPairsAndTheOtherWaysOut() {
        startHost(); startApp(); connect()
        val hint = app.string(R.string.pin_code_hint)
        settle(app, hint)

        "9999".forEach { app.tapText(it.toString()) }
        // The three waits must come in this order: the red dots appear, the wrong-PIN toast shows,
        // then the red is gone again. This proves the shake ends.
        app.waitFor("red shaking dots") { pixels(app, ConnectHostTest.ERROR_RED) > 0 }
        app.waitFor("pin_code_error_hint") { app.lastToast() == app.string(R.string.pin_code_error_hint) }
        app.waitFor("dots at rest") { pixels(app, ConnectHostTest.ERROR_RED) == 0 }

        // Five taps at (20, 20), the top-left corner, are the hidden way back to ConnectionHost.
        repeat(5) { app.tap(20f, 20f) }
        settle(app, app.string(R.string.link_host))
        // ConnectionHost still shows the IP typed before, so Connect can be tapped without typing
        // it again.
        assertTrue(app.hasText(hostIp))
        app.tapText(app.string(R.string.link_host_btn))
        settle(app, hint)

        // the policy link is the end of the line under the keypad
        val policy = app.string(R.string.privacy_policy_text)
        // Picks the semantics node whose text ends with the policy string, then takes its bounds
        // in root coordinates.
        val link = app.nodes().first { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.any { it.text.endsWith(policy) } == true }.boundsInRoot
        // The tap lands 30 px inside the right edge, on the policy words at the end of the line
        // rather than on the text before them.
        app.tap(link.right - 30, link.center.y)
        app.waitFor("the Privacy page's web view on privacy.html") {
            val content = app.activity.findViewById<ViewGroup>(android.R.id.content)!!
            (0 until content.childCount).map(content::getChildAt).filterIsInstance<WebView>()
                .any { shadowOf(it).lastLoadedUrl == "file:///android_asset/privacy.html" }
        }
        // Checks that the asset the web view loads exists and is not empty.
        assertTrue(app.activity.assets.open("privacy.html").use { it.readBytes().isNotEmpty() })
        app.back()
        settle(app, hint)

        PIN.forEach { app.tapText(it.toString()) }
        app.waitForText(app.string(R.string.device_initialization_text))
    }
}
