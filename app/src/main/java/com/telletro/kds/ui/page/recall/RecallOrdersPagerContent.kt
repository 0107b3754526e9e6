package com.telletro.kds.ui.page.recall

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.telletro.kds.R
import com.telletro.kds.control.event.postToastEvent
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

@Composable
fun PagerScope.ItemsHistoryOrdersGrid(
    homeOrderViewModel: HomeOrderViewModel,
    page: Int,
    itemHeight: Dp,
    homeUiStateViewModel: HomeUiStateViewModel,
    scope: CoroutineScope,
) {
    // Each page shows a slice of up to 10 history orders
    val state = remember(homeOrderViewModel.historyOrders, page) {
        derivedStateOf {
            val startIndex = page * 10
            // For example, with 23 orders page 2 covers indexes 20 to 22, and page 3 gives start
            // 30 and end 23.
            val endIndex = (startIndex + 10).coerceAtMost(homeOrderViewModel.historyOrders.size)
            // A page past the end yields an empty list, because subList would throw when
            // startIndex exceeds the size.
            if (endIndex == 0 || startIndex >= endIndex || startIndex >= homeOrderViewModel.historyOrders.size) mutableStateListOf()
            else homeOrderViewModel.historyOrders.subList(startIndex, endIndex)
        }
    }
    val verticalArrangement = Arrangement.spacedBy(10.dp)
    val horizontalArrangement = Arrangement.spacedBy(10.dp)
    LazyVerticalGrid(
        columns = GridCells.Fixed(5),
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = verticalArrangement,
        horizontalArrangement = horizontalArrangement,
    ) {
        // Keys come from orderId, so two orders with the same id would make the grid throw.
        items(
            items = state.value,
            key = { it.bean.orderId },
        ) {
            ItemHistoryOrder(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(itemHeight),
                order = it,
                homeUiStateViewModel = homeUiStateViewModel,
                homeOrderViewModel = homeOrderViewModel,
                onHistoryOrderClick = { pOrder: ItemHomeOrder ->
                    pOrder.isEnableClick.value = false
                    homeOrderViewModel.recallOrder(pOrder)?.onEach { result ->
                        pOrder.isEnableClick.value = true
                        // Any result other than 0 counts as a failed recall.
                        if (result != 0)
                            postToastEvent(R.string.label_process_fail)
                    }?.onCompletion {
                        // This re-enables the click even when the flow ends without emitting,
                        // fails or is cancelled.
                        pOrder.isEnableClick.value = true
                    }?.launchIn(scope) ?: run {
                        pOrder.isEnableClick.value = true
                    }
                },
            )
        }
    }
}
