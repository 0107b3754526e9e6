// Stand-in for androidx.activity.compose.BackHandler (androidx.activity:activity-compose): while enabled and in
// composition, the activity's back presses call [onBack].
package androidx.activity.compose

import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val currentOnBack by rememberUpdatedState(onBack)
    val callback = remember {
        object : OnBackPressedCallback(enabled) {
            override fun handleOnBackPressed() = currentOnBack()
        }
    }
    SideEffect { callback.isEnabled = enabled }
    val dispatcher = checkNotNull(LocalOnBackPressedDispatcher.current) { "BackHandler needs content shown by setContent" }
    DisposableEffect(dispatcher) {
        // Added with no LifecycleOwner, so unlike androidx it stays active while the activity is
        // stopped.
        dispatcher.addCallback(callback)
        onDispose { callback.remove() }
    }
}
