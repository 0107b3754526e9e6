// Part of the stand-in Compose host (see ComposeHost.kt); copied from the build reference's SceneDriver.kt.
package androidx.activity.compose

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Compose Desktop's GlobalSnapshotManager sends snapshot apply notifications on the AWT event thread
 * (skiko's SwingDispatcher). Under Robolectric the scene is driven from the "SDK 35 Main Thread", and the
 * two threads deadlock (FlushCoroutineDispatcher lock vs SnapshotStateObserver lock). Do what Android does
 * instead: mark the desktop manager as started (so it never launches on the AWT thread) and post
 * sendApplyNotifications() to the Android main looper.
 */
object ComposeOnMainLooper {
    private val installed = AtomicBoolean(false)
    private val pending = AtomicBoolean(false)
    fun install() {
        if (!installed.compareAndSet(false, true)) return
        val gsm = Class.forName("androidx.compose.ui.platform.GlobalSnapshotManager")
        val started = gsm.getDeclaredField("started").apply { isAccessible = true }.get(null) as AtomicInteger
        check(started.compareAndSet(0, 1)) { "GlobalSnapshotManager already started (AWT thread in use)" }
        Snapshot.registerGlobalWriteObserver {
            if (pending.compareAndSet(false, true)) {
                Handler(Looper.getMainLooper()).post { pending.set(false); Snapshot.sendApplyNotifications() }
            }
        }
    }
    fun flush() { pending.set(false); Snapshot.sendApplyNotifications() }
}
