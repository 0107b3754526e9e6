/*
 * Groups dish-card dimensions: an 80 dp image, 3 dp info padding, and text sizes reused from the
 * shared sp constants.
 */
package com.telletro.kds.ui.style

import androidx.compose.ui.unit.dp

object DishStyle {

    val SizeDishImage = 80.dp
    val SizeDishInfoPadding = 3.dp
    val SizeDishName = size13sp
    val SizeDishStock = size10sp
    val SizeDishPrice = size13sp
    val SizeDishDesc = size11sp
}
