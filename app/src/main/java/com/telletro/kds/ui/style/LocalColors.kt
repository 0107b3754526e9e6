/*
 * Defines shared opaque ARGB colors as top-level constants, which the background modifiers draw
 * on, with ColorGray filling grayCorner and ColorLRed outlining redWarning.
 */
package com.telletro.kds.ui.style

import androidx.compose.ui.graphics.Color

//-------常用颜色
val Color666 = Color(0xFF666666)
val ColorLGray = Color(0xFF999999)
val ColorGrayDDD = Color(0xFFDDDDDD)
val ColorBlack = Color(0xFF000000)
val ColorDRed = Color(0xFFB62E29)
val ColorLRed = Color(0xFFE56763)
/**
 * ColorLYellow and ColorYellow hold the same values that yellowBorder writes inline as its fill
 * and border colors.
 */
val ColorLYellow = Color(0xFFFFF5D8)
val ColorYellow= Color(0xFFFFD86B)
val ColorTextMain = Color(0xFF4A4A4A)
val ColorLLGray = Color(0xFFF5F6F7)
val ColorGray = Color(0xFFF3F3F4)
val ColorGrayBorder = Color(0xFFC8C8C8)
val Color33 = Color(0xFF333333)
val ColorErrorRed = Color(0xFFFF4A4A)
val Color8f = Color(0xFFF8F8F8)
val ThemeColor = Color(0xFF7469F4)
