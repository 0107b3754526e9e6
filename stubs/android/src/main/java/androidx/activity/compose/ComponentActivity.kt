// Stand-in for androidx.activity.compose.setContent (androidx.activity:activity-compose): shows [content] in the
// activity through the stand-in Compose host (ComposeHost.kt), which becomes the activity's content view.
package androidx.activity.compose

import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val existing = ComposeHost.current(this)
    if (existing != null) {
        existing.setContent(content)
        return
    }
    val host = ComposeHostView(this, content)
    setContentView(host, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) host.close()
    })
}
