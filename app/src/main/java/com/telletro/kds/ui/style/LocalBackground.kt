package com.telletro.kds.ui.style

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

//-----白色圆角
@Composable
fun Modifier.whiteCorner(): Modifier =
    this.background(Color.White, RoundedCornerShape(12.dp))

//-----灰色背景
@Composable
fun Modifier.grayCorner(corner: Dp = 10.dp): Modifier =
    this.background(ColorGray, RoundedCornerShape(corner))

//-----深灰色背景
@Composable
fun Modifier.deepGrayCorner(corner: Dp = 10.dp): Modifier =
    this.background(Color(0xFFE7E8E9), RoundedCornerShape(corner))

//-----浅黄代背景，黄色边框
@Composable
fun Modifier.yellowBorder(corner: Dp = 10.dp): Modifier =
    this.background(Color(0xFFFFF5D8), RoundedCornerShape(corner))
        .border(
            BorderStroke(1.dp, Color(0xFFFFD86B)),
            RoundedCornerShape(corner)
        )

//-----浅红代背景，红色边框
@Composable
fun Modifier.redWarning(corner: Dp = 10.dp): Modifier =
    this.background(Color(0xFFFFF3F2), RoundedCornerShape(corner))
        .border(
            BorderStroke(1.dp, ColorLRed),
            RoundedCornerShape(corner)
        )
