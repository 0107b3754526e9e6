/*
 * Default text colours for a tab, black when normal and red when selected.
 */
package com.telletro.kds.ui.widget

import androidx.compose.ui.graphics.Color

data class TabColors(
    val normalTextColor: Color = Color.Black,
    val selectTextColor: Color = Color.Red
)
