package com.telletro.kds

import android.os.Looper
import android.provider.Settings
import androidx.activity.compose.ComposeHost
import androidx.activity.compose.ComposeHostView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Plays the Android host's part for tests and the session runner: starts MainActivity, advances the main looper
 * (frames, coroutines, timers) while the network threads run, reads the screen through the scene's semantics and
 * delivers taps through Activity.dispatchTouchEvent.
 */
class AppDriver {
    init {
        // Frames come on the main looper's clock, one each 16 ms, as the display's vsync does: unpaused, Robolectric
        // delivers a frame at once and moves the clock on, so a screen that animates forever never lets time pass.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // A device has an ANDROID_ID (the app's serial number); Robolectric leaves it empty.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "KDS-TEST-0001")
    }

    val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity get() = controller.get()
    val host: ComposeHostView get() = ComposeHost.current(activity) ?: ComposeHost.latest!!

    /** Advances the main looper's clock by [ms] in frame steps, giving the network threads real time too. */
    fun advance(ms: Long = 16) {
        var left = ms
        while (left > 0) {
            val step = minOf(16L, left)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            Thread.sleep(1)
            left -= step
        }
    }

    /** Advances until [condition] holds or [timeoutMs] of real time passed; fails with the screen's texts. */
    fun waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            advance(50)
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what; screen: ${texts()}")
    }

    fun waitForText(text: String, timeoutMs: Long = 10_000, exact: Boolean = true) =
        waitFor("'$text'", timeoutMs) { if (exact) hasText(text) else texts().any { it.contains(text) } }

    fun nodes(): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        host.semanticsRoots().forEach(::walk)
        return out
    }

    private fun SemanticsNode.labels(): List<String> =
        (config.getOrNull(SemanticsProperties.Text)?.map(AnnotatedString::text).orEmpty()) +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    fun texts(): List<String> = nodes().flatMap { it.labels() }

    fun hasText(text: String) = texts().any { it == text }

    fun string(id: Int, vararg args: Any): String = activity.getString(id, *args)

    /** The nodes showing exactly [text], in tree order (the screen, then dialogs). */
    fun withText(text: String): List<SemanticsNode> = nodes().filter { n -> n.labels().any { it == text } }

    /** The style [node] lays its text out with. */
    fun textStyle(node: SemanticsNode): TextStyle = mutableListOf<TextLayoutResult>()
        .also { node.config[SemanticsActions.GetTextLayoutResult].action!!(it) }.single().layoutInput.style

    /** Taps the centre of the first node showing [text] (exactly, or containing it when [exact] is false). */
    fun tapText(text: String, exact: Boolean = true) {
        val node = nodes().firstOrNull { n -> n.labels().any { if (exact) it == text else it.contains(text) } }
            ?: throw AssertionError("no '$text' on screen: ${texts()}")
        val c = node.boundsInRoot.center
        tap(c.x, c.y)
    }

    fun tap(x: Float, y: Float) {
        host.tap(x, y)
        advance(100)
    }

    /** Types into the focused field (or the only editable one), as the keyboard's input reaches it. */
    fun type(text: String) {
        fun editable() = nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        waitFor("a text field") { editable().isNotEmpty() }
        val editable = editable()
        val node = editable.firstOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true } ?: editable.single()
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        advance(100)
    }

    fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        advance(100)
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Writes the last frame drawn on the app's clock (rendering one at the wall clock would jump its animations). */
    fun screenshot(file: File) = host.savePng(file)

    fun close() {
        controller.pause().stop().destroy()
        advance(50)
    }
}
