/*
 * Raises the pressed flag on touch down and lowers it once the press ends.
 */
package com.telletro.kds.ui.widget

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState

suspend fun PressGestureScope.pinKeyButtonPressGesture1(
    isPressed: MutableState<Boolean>
) {
    isPressed.value = true
    try {
        awaitRelease()
    } finally {
        // The finally block resets the flag even when the gesture is cancelled.
        isPressed.value = false
    }
}
