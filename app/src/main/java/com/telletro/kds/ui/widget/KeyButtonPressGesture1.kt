/*
 * Sets the caller's pressed flag true from touch down until the finger lifts.
 */
package com.telletro.kds.ui.widget

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState

suspend fun PressGestureScope.keyButtonPressGesture1(
    isPressed: MutableState<Boolean>
) {
    isPressed.value = true
    try {
        awaitRelease()
    } finally {
        // The finally block also runs on cancellation, so the flag cannot stay true.
        isPressed.value = false
    }
}
