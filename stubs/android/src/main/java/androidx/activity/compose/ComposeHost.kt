// Stand-in for the Android Compose host (ComposeView / AndroidComposeView behind androidx.activity.compose.setContent),
// which needs Jetpack Compose for Android. The content runs in a Compose desktop ImageComposeScene the size of the
// activity's content area (its window under a NoActionBar theme), inside a View that is the activity's content view.
// Frames render on the Android main thread on Choreographer frame callbacks (frame time = scene time), so advancing
// Robolectric's main looper advances the UI.
// Touches come the Android way: Activity.dispatchTouchEvent -> window -> this View -> scene.sendPointerEvent.
// Back presses reach the scene's back handlers (NavHost, Dialog) through the activity's OnBackPressedDispatcher.
package androidx.activity.compose

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.ObserverHandle
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.backhandler.LocalCompatNavigationEventDispatcherOwner
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigationevent.NavigationEvent
import androidx.navigationevent.NavigationEventInput
import kotlinx.coroutines.Dispatchers
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image
import java.io.File
import java.lang.ref.WeakReference

/** The hosts behind setContent, for tests and the session runner. */
object ComposeHost {
    private var latestRef: WeakReference<ComposeHostView>? = null

    /** The host showing [activity]'s Compose content, or null before its setContent. */
    fun current(activity: Activity): ComposeHostView? =
        activity.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as? ComposeHostView

    /** The host created last (e.g. the one of a MainActivity that restarted itself). */
    val latest: ComposeHostView?
        get() = latestRef?.get()

    internal fun created(host: ComposeHostView) {
        latestRef = WeakReference(host)
    }
}

/** The OnBackPressedDispatcher that BackHandler registers with. */
internal val LocalOnBackPressedDispatcher = staticCompositionLocalOf<OnBackPressedDispatcher?> { null }

/**
 * The View that hosts an activity's Compose content. The scene is made the size of this view (the activity's content
 * area) when the view is first laid out in the window (as Android composes a ComposeView once it is attached), with
 * the density of the activity's display metrics, and closed when the activity is destroyed. Scene coordinates are
 * this view's coordinates.
 */
@SuppressLint("ViewConstructor")
@OptIn(ExperimentalComposeUiApi::class, InternalComposeUiApi::class)
class ComposeHostView internal constructor(
    private val activity: ComponentActivity,
    private var content: @Composable () -> Unit
) : View(activity) {

    /** The scene, null until the view is first laid out and after the activity is destroyed. */
    var scene: ImageComposeScene? = null
        private set

    /** The last rendered frame; valid until the next frame is rendered. */
    var lastFrame: Image? = null
        private set

    private var configuration by mutableStateOf(Configuration(activity.resources.configuration))
    private var lastFrameTimeNanos = 0L
    private var frameScheduled = false
    private var closed = false
    private var applyObserver: ObserverHandle? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private val backInput = SceneBackInput()
    private val frameCallback = Choreographer.FrameCallback { frameTimeNanos ->
        frameScheduled = false
        if (scene != null) {
            render(frameTimeNanos)
            if (scene?.hasInvalidations() == true) scheduleFrame()
        }
    }

    init {
        ComposeHost.created(this)
    }

    internal fun setContent(content: @Composable () -> Unit) {
        this.content = content
        scene?.setContent { Provided(content) }
        scheduleFrame()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val scene = scene
        if (scene != null) {
            // The image keeps its first size; the content is laid out in the view's new size.
            scene.constraints = Constraints(maxWidth = w, maxHeight = h)
        } else if (w > 0 && h > 0 && !closed) {
            create(w, h)
        }
    }

    private fun create(width: Int, height: Int) {
        ComposeOnMainLooper.install()
        val metrics = activity.resources.displayMetrics
        val density = Density(metrics.density, activity.resources.configuration.fontScale)
        scene = ImageComposeScene(width, height, density, Dispatchers.Main) { Provided(content) }
        // Snapshot changes (state written by coroutines, view models, input) ask for a frame when they invalidate.
        applyObserver = Snapshot.registerApplyObserver { _, _ ->
            mainHandler.post { if (scene?.hasInvalidations() == true) scheduleFrame() }
        }
        scheduleFrame()
    }

    @Composable
    private fun Provided(content: @Composable () -> Unit) {
        CompositionLocalProvider(
            LocalContext provides activity,
            LocalConfiguration provides configuration,
            LocalLifecycleOwner provides activity,
            LocalViewModelStoreOwner provides activity,
            LocalOnBackPressedDispatcher provides activity.onBackPressedDispatcher
        ) {
            // The scene's back handlers (NavHost, Dialog) get the activity's back presses while any is enabled. Added on
            // first composition, as Android's NavHost adds its callback, so callbacks added in onCreate come before it.
            val navigationEventOwner = LocalCompatNavigationEventDispatcherOwner.current
            DisposableEffect(navigationEventOwner) {
                val dispatcher = navigationEventOwner?.navigationEventDispatcher
                dispatcher?.addInput(backInput)
                activity.onBackPressedDispatcher.addCallback(backInput.callback)
                onDispose {
                    backInput.callback.remove()
                    dispatcher?.removeInput(backInput)
                }
            }
            content()
        }
    }

    /** Asks for a frame on the next Choreographer callback. */
    private fun scheduleFrame() {
        if (frameScheduled || closed || scene == null) return
        frameScheduled = true
        Choreographer.getInstance().postFrameCallback(frameCallback)
    }

    /** Renders a frame now (scene time = [frameTimeNanos]) and keeps it as [lastFrame]. */
    fun render(frameTimeNanos: Long = System.nanoTime()): Image {
        val scene = checkNotNull(scene) { "the Compose scene is not attached" }
        lastFrameTimeNanos = maxOf(lastFrameTimeNanos, frameTimeNanos)
        ComposeOnMainLooper.flush()
        val frame = scene.render(lastFrameTimeNanos)
        lastFrame?.close()
        lastFrame = frame
        return frame
    }

    /** Writes the last frame (rendering one if there is none yet) as a PNG. */
    fun savePng(file: File) {
        val frame = lastFrame ?: render()
        file.absoluteFile.parentFile?.mkdirs()
        file.writeBytes(checkNotNull(frame.encodeToData(EncodedImageFormat.PNG)) { "PNG encoding failed" }.bytes)
    }

    /** The unmerged semantics roots of the scene's layers (the screen, then dialogs and popups). */
    fun semanticsRoots(): List<SemanticsNode> =
        scene?.semanticsOwners?.map { it.unmergedRootSemanticsNode }.orEmpty()

    /**
     * Taps at ([x], [y]) in scene (screenshot) coordinates the way a finger does: a down and an up MotionEvent through
     * Activity.dispatchTouchEvent, at the window position of that point.
     */
    fun tap(x: Float, y: Float) {
        val location = IntArray(2)
        getLocationInWindow(location)
        val time = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, time, action, x + location[0], y + location[1], 0)
            activity.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val scene = scene ?: return false
        val type = when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> PointerEventType.Press
            MotionEvent.ACTION_MOVE -> PointerEventType.Move
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> PointerEventType.Release
            else -> return true
        }
        scene.sendPointerEvent(
            eventType = type,
            position = Offset(event.x, event.y),
            timeMillis = event.eventTime,
            type = PointerType.Touch
        )
        scheduleFrame()
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        configuration = Configuration(newConfig)
    }

    internal fun close() {
        closed = true
        Choreographer.getInstance().removeFrameCallback(frameCallback)
        applyObserver?.dispose()
        scene?.close()
        scene = null
    }
}

/** Feeds the activity's back presses to the scene's navigation event dispatcher while it has enabled handlers. */
private class SceneBackInput : NavigationEventInput() {
    val callback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = back()
    }

    override fun onHasEnabledHandlersChanged(hasEnabledHandlers: Boolean) {
        callback.isEnabled = hasEnabledHandlers
    }

    fun back() {
        dispatchOnBackStarted(NavigationEvent())
        dispatchOnBackCompleted()
    }
}
