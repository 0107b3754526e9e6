/*
 * Provides Compose spacers that draw thin divider lines or leave empty gaps. The line helpers fill
 * the parent along their length and take their thickness from the argument. The margin helpers add
 * a fixed gap. The fill helpers exist only in Row or Column scope and use weight to take whatever
 * space the other children leave.
 */
package com.telletro.kds.ui.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun HorizontalLine(
    thickness: Dp = 1.dp,
    color: Color = Color(0xFFE3E6EA),
    padding: Dp = 0.dp
) {
    // Padding comes before the size and background, so it stays uncoloured; with padding 8.dp, the
    // 1.dp line is inset 8dp and adds 8dp above and below.
    Spacer(
        modifier = Modifier
            .padding(padding)
            .fillMaxWidth()
            .height(thickness)
            .background(color)
    )
}

@Composable
fun HorizontalMargin(width: Dp = 1.dp) {
    Spacer(modifier = Modifier.width(width))
}

@Composable
fun VerticalMargin(height: Dp = 1.dp) {
    Spacer(modifier = Modifier.height(height))
}

/**
 * 行 情况下，使控件填充剩余的控件
 */
@Composable
fun RowScope.HorizontalFill() {
    // With fill true and weight 1f, this takes the leftover row width; two such fills split it
    // equally.
    Spacer(
        modifier = Modifier
            .height(1.dp)
            .weight(1f, true)
    )
}

@Composable
fun VerticalLine(
    thickness: Dp = 1.dp,
    color: Color = Color(0xFFE3E6EA),
    padding: Dp = 0.dp
) {
    // Padding before background keeps the inset uncoloured; fillMaxHeight gives a visible line
    // only when the parent's height is bounded.
    Spacer(
        modifier = Modifier
            .padding(padding)
            .fillMaxHeight()
            .width(thickness)
            .background(color)
    )
}

/**
 * 列 情况下，使控件填充剩余的控件
 */
@Composable
fun ColumnScope.VerticalFill() {
    // Takes the leftover column height, shared equally with any other weight-1f children.
    Spacer(
        modifier = Modifier
            .width(1.dp)
            .weight(1f, true)
    )
}
