/*
 * Same handling as handleCutVegetablesPress: sets the shared flag on press down and clears it once
 * the press ends.
 */
package com.telletro.kds.ui.page.process

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/**
 * @Description 处理按下松开（点击）效果。
 */
suspend fun PressGestureScope.handleCutVegetablesPressRepeat(
    isPressed: MutableState<Boolean>, offset: Offset
) {
    isPressed.value = true
    try {
        awaitRelease()
    } finally {
        // Clearing in finally keeps the flag from staying true if the gesture is cancelled instead
        // of released.
        isPressed.value = false
    }
}
