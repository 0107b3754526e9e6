package com.telletro.kds.ui.page.process

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.ui.state.localMainViewModel

// Shows the order's ready time, styled with the current font size.
@Composable
fun OrderReadyTime(
    vmHomeUi: HomeUiStateViewModel,
    order: ItemHomeOrder,
) {
    val mainViewModel = localMainViewModel.current
    // Read through the delegate, so the label string follows whatever resources the main view
    // model currently holds.
    val resources by mainViewModel.resources
    // Collected as state so a font size change recomposes this text with the new size3.
    val fontSizeType = vmHomeUi.fontSizeType.collectAsState()

    // The height wraps the text, so a larger font size grows the banner instead of clipping it.
    val containerModifier =
        Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color(0xFF80CAFF))
            .padding(PaddingValues(10.dp))

    Box(
        modifier = containerModifier,
        contentAlignment = Alignment.Center,
    ) {
        // The text is the localized label, one space, then the ready time's string form.
        Text(
            text =
                resources.getString(R.string.head_order_ready_time) + " " + order.readyTime.value.toString(),
            style =
                TextStyle(
                    color = Color.Black,
                    fontSize = fontSizeType.value.size3,
                    fontWeight = FontWeight.Bold,
                ),
        )
    }
}
