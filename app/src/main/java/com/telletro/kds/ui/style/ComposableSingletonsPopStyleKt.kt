/*
 * Holds a composable lambda that ignores its content argument and draws only a full-size Box
 * styled with randomColorBg.
 */
package com.telletro.kds.ui.style

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

val lambda1: @Composable (() -> Unit) -> Unit = { _ ->
    Box(Modifier.fillMaxSize().randomColorBg())
}
