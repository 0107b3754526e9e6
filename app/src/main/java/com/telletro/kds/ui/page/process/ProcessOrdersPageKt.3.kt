package com.telletro.kds.ui.page.process

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import com.telletro.kds.R
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.CustomButton

/**
 * Full-screen overlay for a cancelled dish: an icon, a hint text, and two buttons.
 */
@Composable
fun CancelDishCard(deleteProcessingOrder: () -> Unit, showDialog: () -> Unit) {
    val mainViewModel = LocalMainViewModel.current
    // Strings come from the view model's resources rather than the composition's context, so the
    // text follows whatever resources that holds.
    val resources = mainViewModel.resources.value
    Column(modifier = Modifier
        .fillMaxSize()
        .background(color = Color.Black.copy(alpha = 0.8f))
        // Swallows taps so they do not reach the content underneath
        .clickable(indication = null,
            interactionSource = remember { MutableInteractionSource() },
            onClick = {}),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally) {
        Image(
            painter = painterResource(id = R.drawable.order_cancelled_icons),
            contentDescription = "",
            modifier = Modifier.size(AppDesign.dp_100)
        )
        Spacer(modifier = Modifier.height(AppDesign.dp_40))
        Text(
            text = resources.getString(R.string.order_cancel_hint_text),
            style = TextStyle(
                color = Color.White,
                fontSize = AppDesign.sp_28,
                fontWeight = FontWeight.Bold
            )
        )
        Spacer(modifier = Modifier.height(AppDesign.dp_30))
        // The card keeps no visibility state of its own, so neither button hides it. The caller's
        // callback must remove the overlay, here by deleting the processing order.
        CustomButton(modifier = Modifier
            .width(AppDesign.dp_200)
            .height(AppDesign.dp_60),
            text = resources.getString(R.string.okay_text),
            onClick = { deleteProcessingOrder.invoke() },
        )
        Spacer(modifier = Modifier.height(AppDesign.dp_20))
        // Same fixed size as the button above so the two stack as equal-width buttons. This one
        // only forwards to the caller's dialog and leaves the order in place.
        CustomButton(modifier = Modifier
            .width(AppDesign.dp_200)
            .height(AppDesign.dp_60),
            text = resources.getString(R.string.view_text),
            onClick = { showDialog.invoke() },

            )
    }
}
