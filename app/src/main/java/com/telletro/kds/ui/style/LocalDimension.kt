package com.telletro.kds.ui.style

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

//------获取实际尺寸
@Composable
fun getScreenHeight(x: Float): Dp =  (LocalConfiguration.current.screenHeightDp * x).dp


/**
 * Fixed height, unlike getScreenHeight: a fraction of 0.1 on an 800dp-tall screen gives 80dp.
 */
val BuyCartHeight = 80.dp
val LoadingHeight = 48.dp
