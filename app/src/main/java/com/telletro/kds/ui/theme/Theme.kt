package com.telletro.kds.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.telletro.kds.ui.style.ThemeColor

val Orange = Color(0xFFFF9800)

/**
 * Material theme of the app: light colours with the app's theme colour as primary.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(primary = ThemeColor),
        content = content
    )
}
