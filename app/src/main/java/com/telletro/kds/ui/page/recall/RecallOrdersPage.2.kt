package com.telletro.kds.ui.page.recall

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.theme.AppDesign

/**
 * Centered line with the ready time of a history order.
 */
@Composable
fun HistoryOrderReadyTime(vmHomeUi: HomeUiStateViewModel, order: ItemHomeOrder) {
    // Reading through the delegate means the label recomposes whenever the resources State
    // changes.
    val resources by LocalMainViewModel.current.resources
    val fontSize = vmHomeUi.fontSizeType.collectAsState().value
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color(0xFFEAEAEA))
            .padding(PaddingValues(10.dp)),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = resources.getString(R.string.head_order_ready_time) + " " + order.readyTime.value,
            style = TextStyle(
                color = Color(0xFFA3A3A3),
                fontSize = fontSize.size3,
                fontWeight = FontWeight.Bold
            )
        )
    }
}


/**
 * Card of a history order: header on top, content below; voided orders get a tinted background.
 */
@Composable
fun ItemHistoryOrder(
    modifier: Modifier,
    order: ItemHomeOrder,
    vmHomeUi: HomeUiStateViewModel,
    vmHomeOrder: HomeOrderViewModel,
    actionProcessOrder: (ItemHomeOrder) -> Unit,
    density: Density = LocalDensity.current
) {
    val resources = LocalMainViewModel.current.resources.value
    // Scroll position is kept per card across recompositions.
    val scroll = rememberLazyListState()

    vmHomeUi.fontSizeType.collectAsState()

    // Remembered with no key, so this follows isVoidOrder of the order passed on the first
    // composition at this call site. It is handed to the content as a State so the content can
    // read changes itself.
    val void = remember {
        derivedStateOf { order.isVoidOrder.value }
    }

    // Reading void.value here repaints the background when the order becomes voided. Clipping to
    // the rounded shape only applies to the background.
    Box(
        modifier
            .background(
                if (void.value) Color(0xFFEAEBED) else Color.White,
                RoundedCornerShape(AppDesign.dp_10)
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The non-null assertion throws if the resources State is still null when this card
            // composes.
            ItemProcessOrderHeader(
                order,
                actionProcessOrder,
                resources = resources!!,
                vmHomeOrder = vmHomeOrder
            )
            BoxWithConstraints {
                ItemHistoryOrderContent(
                    scroll = scroll,
                    resources = resources,
                    item = order,
                    density = density,
                    orderViewModel = vmHomeUi,
                    voidOrder = void,
                )
            }
        }

    }
}
