/*
 * Compose Modifier extensions that add scroll state, a rounded gray border and a random background
 * color. Each is marked @Composable because the scroll helpers call rememberScrollState, which
 * needs a composition.
 */
package com.telletro.kds.ui.style

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.random.Random

/**
 * The scroll state is remembered at this call site, so the scroll position survives recomposition,
 * and each call site keeps its own position.
 */
@Composable
fun Modifier.enableVerticalScroll() = this.verticalScroll(rememberScrollState())

@Composable
fun Modifier.enableHorizontalScroll() = this.horizontalScroll(rememberScrollState())

@Composable
fun Modifier.grayBorder() = this.border(1.dp, ColorGrayBorder, shape = RoundedCornerShape(8.dp))
/**
 * Each channel comes from nextInt(256), so it ranges from 0 to 255 with full alpha. The color is
 * not remembered, so a new one is drawn on every recomposition.
 */
@Composable
fun Modifier.randomColorBg() = this.background(
    color = Color(
        Random.nextInt(256),
        Random.nextInt(256),
        Random.nextInt(256)
    )
)
