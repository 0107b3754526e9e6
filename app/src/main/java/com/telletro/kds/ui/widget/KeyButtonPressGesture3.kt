/*
 * Holds the shared pressed flag true for the whole press, then clears it.
 */
package com.telletro.kds.ui.widget

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState

suspend fun PressGestureScope.keyButtonPressGesture3(
    isPressed: MutableState<Boolean>
) {
    isPressed.value = true
    try {
        awaitRelease()
    } finally {
        // Reached whether awaitRelease returns or throws on a cancelled gesture.
        isPressed.value = false
    }
}
