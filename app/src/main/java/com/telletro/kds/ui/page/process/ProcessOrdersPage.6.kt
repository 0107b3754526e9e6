package com.telletro.kds.ui.page.process

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.ui.state.LocalMainViewModel

/**
 * Note banner for an order. The note is clamped to three lines, and an expand/collapse toggle
 * appears only when the clamped text overflows.
 */
@Composable
fun OrderNoteCard(
    order: ItemHomeOrder,
    homeUiStateViewModel: HomeUiStateViewModel
) {
    val resources = LocalMainViewModel.current.resources.value
    // Both flags use rememberSaveable, so the expanded state and the detected overflow survive
    // configuration changes.
    var isExpanded by rememberSaveable { mutableStateOf(false) }
    var hasOverflow by rememberSaveable { mutableStateOf(false) }
    val fontSizeType by homeUiStateViewModel.fontSizeType.collectAsState()
    // Bottom alignment keeps the toggle level with the last visible line of the note.
    Row(
        modifier = Modifier.fillMaxWidth()
            .wrapContentHeight()
            .background(color = Color(0xFFC769F4))
            .padding(PaddingValues(10.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom
    ) {
        // Renders as "<label>:<note>". Collapsed it shows at most 3 lines with an ellipsis.
        // Expanded it has no line limit.
        Text(
            text = resources.getString(R.string.note_text) + ":" + order.note.value,
            modifier = Modifier.weight(1f)
                .animateContentSize(animationSpec = tween(300)),
            maxLines = if (isExpanded) Int.MAX_VALUE else 3,
            overflow = TextOverflow.Ellipsis,
            softWrap = true,
            onTextLayout = { layoutResult ->
                // Only track overflow while collapsed, so the toggle stays visible when expanded
                if (!isExpanded) {
                    hasOverflow = layoutResult.hasVisualOverflow
                }
            },
            style = TextStyle(
                color = Color.White,
                fontSize = fontSizeType.size4,
                fontWeight = FontWeight.Bold
            )
        )
        Spacer(modifier = Modifier.width(10.dp))
        if (hasOverflow) {
            IconButton(
                onClick = { isExpanded = !isExpanded },
                modifier = Modifier.size(40.dp)
            ) {
                Image(
                    painter = painterResource(
                        if (isExpanded) R.drawable.note_arrow_top_icons
                        else R.drawable.note_arrow_down_icons
                    ),
                    contentDescription = "",
                    modifier = Modifier.fillMaxSize()
                )
            }
        } else {
            // Matches the 40.dp IconButton, so the text width is the same whether or not the
            // toggle is shown.
            Spacer(modifier = Modifier.width(40.dp))
        }
    }
}

/**
 * Cancel dialog for an order. onDismiss runs on back press or an outside tap, and
 * deleteProcessingOrder is passed on to the content.
 */
@Composable
fun CancelDishDialog(
    order: ItemHomeOrder,
    homeUiStateViewModel: HomeUiStateViewModel,
    homeOrderViewModel: HomeOrderViewModel,
    size: IntSize,
    density: Density = LocalDensity.current,
    onDismiss: () -> Unit,
    deleteProcessingOrder: () -> Unit
) {
    val resources = LocalMainViewModel.current.resources.value
    // The platform default width is turned off, so the content sets its own width, which it can
    // base on the size and density it receives.
    val properties = DialogProperties(
        usePlatformDefaultWidth = false
    )
    Dialog(
        onDismissRequest = { onDismiss() },
        properties = properties
    ) {
        CancelDishDialogContent(
            density,
            size,
            order,
            homeUiStateViewModel,
            homeOrderViewModel,
            resources,
            deleteProcessingOrder,
            onDismiss
        )
    }

}
