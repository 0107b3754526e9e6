package com.telletro.kds.ui.page.process

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.telletro.kds.R

@Composable
private fun ArrowLeftIcon() {
    // Fills the caller's box, so the caller's container sets the arrow's size.
    Image(painter = painterResource(id = R.drawable.arrow_left), contentDescription = "", modifier = Modifier.fillMaxSize())
}
