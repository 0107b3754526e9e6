/*
 * Keeps the pressed state true while the pointer stays down, then resets it.
 */
package com.telletro.kds.ui.widget

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState

suspend fun PressGestureScope.pinKeyButtonPressGesture3(
    isPressed: MutableState<Boolean>
) {
    isPressed.value = true
    try {
        awaitRelease()
    } finally {
        // The finally block clears the flag on both a normal release and a cancelled gesture.
        isPressed.value = false
    }
}
