package com.telletro.kds.ui.page.process

import android.content.res.Resources
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.ui.state.localMainViewModel
import kotlinx.coroutines.CoroutineScope

@Composable
private fun PageContentOrders(
    modifier: Modifier = Modifier,
    state: PagerState,
    vmOrder: HomeOrderViewModel,
    itemHeight: Dp,
    vmHomeState: HomeUiStateViewModel,
    resources: Resources,
    scope: CoroutineScope
) {
    VerticalPager(
        modifier = modifier,
        state = state,
    ) { page ->
        // Slice of the processing orders shown on this page
        val listCurrent by remember(vmOrder.processingOrders,vmOrder.processingPageItemCount.value, page) {
            derivedStateOf {
                // Page n covers items [n * count, n * count + count). For example, with 6 per page
                // and 14 orders, page 2 gives start 12 and an end of 18, which is capped at 14.
                val start = (page * vmOrder.processingPageItemCount.value)
                val end = ((start + vmOrder.processingPageItemCount.value).coerceAtMost(vmOrder.processingOrders.size))
                // An empty list is returned when the per-page count is 0 or the page lies past the
                // last order, so that subList is never called with out-of-range bounds.
                if (end == 0
                    || start>= end
                    || start >= vmOrder.processingOrders.size){
                    mutableStateListOf<ItemHomeOrder>()
                }else{
                    vmOrder.processingOrders.subList(start, end)
                }
            }
        }
        LazyVerticalGrid(
            columns = GridCells.Fixed(vmOrder.processingPageItemColumns.value),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            modifier = Modifier.fillMaxSize(),
        ) {
            items(
                items = listCurrent,
                key = {it.bean.orderId}
            ) { item ->
                ProcessOrderItem(item, itemHeight, vmHomeState, vmOrder, resources, scope)
            }
        }
    }
}

@Composable
fun OrderRecallTitle(homeUiStateViewModel: HomeUiStateViewModel){
    val main = localMainViewModel.current
    val resources by main.resources
    // Collected as state so the title text resizes when the font size type changes.
    val font = homeUiStateViewModel.fontSizeType.collectAsState()
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color(0XFFE1E8FF))
            .padding(PaddingValues(vertical = 10.dp)),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = resources.getString(R.string.recall_text),
            style = TextStyle(
                color = Color.Black,
                fontSize = font.value.size3,
                fontWeight = FontWeight.Bold
            )
        )
    }
}
