package com.telletro.kds.ui.style

import androidx.compose.ui.unit.dp

object DishStyle {

    val SizeDishImage = 80.dp
    val SizeDishInfoPadding = 3.dp
    /**
     * Name and price share one size constant, so changing it changes both.
     */
    val SizeDishName = Size13sp
    val SizeDishStock = Size10sp
    val SizeDishPrice = Size13sp
    val SizeDishDesc = Size11sp
}
