/*
 * Forwards the ON_PAUSE events of the surrounding lifecycle owner to a callback. The observer is
 * registered while this call is in the composition.
 */
package com.telletro.kds.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Calls onPause each time the current lifecycle owner pauses, while this is in the composition.
 */
@Composable
fun BindToLifecycle(onPause: () -> Unit) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer reads the latest onPause without being registered again when the lambda
    // changes.
    val currentOnPause = rememberUpdatedState(onPause)
    // Keyed on the owner, so a new owner removes the old observer and observes the new lifecycle.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) currentOnPause.value()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}
