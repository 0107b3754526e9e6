/*
 * Holds a shared pressed flag true from the moment of pressing until the finger lifts or the
 * gesture is cancelled.
 */
package com.telletro.kds.ui.page.process

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/**
 * @Description 处理按下松开（点击）效果。
 */
suspend fun PressGestureScope.handleCutVegetablesPress(
    isPressed: MutableState<Boolean>,
    offset: Offset
) {
    isPressed.value = true
    try {
        awaitRelease()  // 监听释放
    } finally {
        // Done in finally so the flag also clears when awaitRelease throws because the press was
        // cancelled.
        isPressed.value = false
    }
}
