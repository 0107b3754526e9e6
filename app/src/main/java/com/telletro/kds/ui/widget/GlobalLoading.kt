/*
 * Shows nothing while the flag is false; otherwise draws a half-transparent black layer over the
 * parent's full size with the WidgetLoading indicator centered on it.
 */
package com.telletro.kds.ui.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Full-screen dimmed loading overlay, shown while [isShow] is true.
 */
@Composable
fun GlobalLoading(isShow: Boolean) {
    // With false, nothing is emitted, so the overlay takes up no layout space.
    if (isShow)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f))
            .clickable(enabled = false) {},
        contentAlignment = Alignment.Center
    ) {
        // Drawn above the dim layer and centered by the Box's contentAlignment.
        WidgetLoading()
    }
}
