/*
 * SimpleImage loads a drawable through painterResource, draws it in a square of the given size,
 * and applies an optional color filter; its null content description marks it as decorative for
 * accessibility services.
 */
package com.telletro.kds.ui.style

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp

@Composable
fun SimpleImage(
    size: Dp,
    @DrawableRes resId: Int,
    filter: ColorFilter? = null
) {
    Image(
        painter = painterResource(id = resId),
        contentDescription = null,
        modifier = Modifier.size(size),
        colorFilter = filter
    )
}
