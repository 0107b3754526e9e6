/*
 * Draws the arrow_left drawable as an image that fills all the space its parent allows, so the
 * calling container decides its size.
 */
package com.telletro.kds.ui.page.process

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.telletro.kds.R

@Composable
fun ArrowLeftIcon() {
    Image(
        painter = painterResource(id = R.drawable.arrow_left),
        contentDescription = "",
        modifier = Modifier.fillMaxSize()
    )
}
