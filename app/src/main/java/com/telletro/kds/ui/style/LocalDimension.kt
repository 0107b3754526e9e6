/*
 * Provides shared sizes: getScreenHeight multiplies the current screen height in dp by a fraction,
 * so 0.5 on an 800 dp screen gives 400 dp.
 */
package com.telletro.kds.ui.style

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

//------获取实际尺寸
@Composable
fun getScreenHeight(x: Float): Dp =  (LocalConfiguration.current.screenHeightDp * x).dp


/**
 * Fixed component heights in dp, independent of screen size.
 */
val BuyCartHeight = 80.dp
val LoadingHeight = 48.dp
val smallButtonSize = 32.dp

//------字号
val size9sp = 9.sp
val size10sp = 10.sp
val size11sp = 11.sp
val size13sp = 13.sp
val size15sp = 15.sp
val size16sp = 16.sp
val size17sp = 17.sp
val size20sp = 20.sp
val size21sp = 21.sp
/**
 * These aliases follow the numeric sizes, so changing size13sp also changes sizeHint and the dish
 * name and price sizes.
 */
val sizeHint = size13sp
val sizeSecondaryTitle = size17sp
val sizeTitle = size20sp
