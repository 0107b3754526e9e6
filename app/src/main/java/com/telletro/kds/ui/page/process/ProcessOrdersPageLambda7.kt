package com.telletro.kds.ui.page.process

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.telletro.kds.R

@Composable
private fun CloseDialogIcon() {
    // Fills the caller's box, so the caller's container decides the icon size.
    Image(painter = painterResource(id = R.drawable.close_dialog_icons), contentDescription = "", modifier = Modifier.fillMaxSize())
}
