@file:JvmName("KdsCustomWidgetKt")

package com.telletro.kds.ui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telletro.kds.R
import com.telletro.kds.ui.state.LocalMainViewModel

/**
 * Displays the disconnect icon and the hint text that
 * indicate a lost connection with the server.
 * */
@Composable()
fun BoxScope.DisconnectCard() {
    val mainVM = LocalMainViewModel.current
    val resource = mainVM.resources

    // Align.Center comes from BoxScope, so this card must be placed inside a Box.
    Column (modifier = Modifier.align(Alignment.Center),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally) {
        Image(
            painter = painterResource(id = R.drawable.disconnect_icons),
            contentDescription = "",
            modifier = Modifier.size(60.dp))

        Spacer(modifier = Modifier.height(20.dp))

        val hintText = resource.value.getString(R.string.disconnect_hint_text)

        Text(
            text = hintText,
            style = TextStyle(Color.White, fontSize = 28.sp, fontWeight = FontWeight.W500)
        )
    }
}


/**
 * Force the content composable to use the exact density specified, it helps
 * to design and display composable UI elements consistently on different
 * devices. By default, the density is 1.0.
 * */
@Composable
fun CustomDensity(density: Density = Density(1f), content: @Composable () -> Unit) {
    // Only the content sees the replaced density, so its dp and sp values resolve against it. With
    // the default Density(1f), whose font scale is also 1, 60.dp and 28.sp each map to 60 and 28
    // pixels.
    CompositionLocalProvider(
        LocalDensity provides density,
        content = content,
    )
}


/**
 * A green label that shows the text **NEW**.
 * */
@Composable
fun AddDishLabel(modifier: Modifier = Modifier) {
    val color = Color(0xFF1EBC25)
    // Padding comes before the size and background, so the 16dp top gap stays uncoloured. The
    // green area is exactly 65x26dp, and the box takes 42dp in height.
    Box (modifier = Modifier
        .padding(top = 16.dp)
        .width(65.dp)
        .height(26.dp)
        .background(color),
        contentAlignment = Alignment.Center
    ) {
        Text(text = "NEW", style = TextStyle(Color.White, 20.sp, fontWeight = FontWeight.Bold))
    }
}
