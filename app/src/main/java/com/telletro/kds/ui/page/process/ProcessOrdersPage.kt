package com.telletro.kds.ui.page.process

import android.content.res.Resources
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.ui.state.localMainViewModel
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.DisconnectCard
import com.telletro.kds.ui.widget.NoDataUi
import com.telletro.kds.ui.widget.NoPrintTheme
import kotlinx.coroutines.CoroutineScope

@Composable
fun ProcessOrdersPage(
    vmHomeState: HomeUiStateViewModel,
    vmOrder: HomeOrderViewModel,
    processingGridScroll: PagerState,
    goSetting: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val mainViewModel = localMainViewModel.current
    val resources by mainViewModel.resources

    val isReconnect by vmHomeState.isReconnect.collectAsState()
    val currentPrintTheme by vmHomeState.printTheme.collectAsState()

    BoxWithConstraints( // 获取父容器尺寸
        modifier = modifier
            .fillMaxSize()
            .padding(AppDesign.dp_10)
    ) {
        val scope = rememberCoroutineScope()
        val maxHeightDp = maxHeight
        val maxWidthDp = maxWidth

        val itemGapVDp = 5.dp + 5.dp  // 行和行之间间隔
        val itemGapHDp = 10.dp        // 列和列之间间隔

        val rows = vmOrder.processingPageItemRows.value
        val columns = vmOrder.processingPageItemColumns.value

        // Rows must be at least 1, since this divides by rows. For example, 600dp high with 2 rows
        // gives (600 - 10) / 2 = 295dp.
        val itemHeightDp = (maxHeightDp - itemGapVDp) / rows
        // Adding half a dp absorbs rounding so the items still fill the available height.
        val itemFixHeightDp = itemHeightDp + 0.5.dp // 计算有差,加平均值

        // One extra column slot is reserved for the dish-count panel, and each of the columns gaps
        // is 10dp to match the Row spacing. For example, 1000dp wide with 3 columns gives (1000 -
        // 30) / 4 = 242.5dp.
        val itemWidthDp = ((maxWidthDp - itemGapHDp * columns) / (columns + 1))
        val itemFixWidthDp = itemWidthDp + 0.5.dp // 计算有差,加平均值

        // The checks run in priority order: a reconnect state hides everything else, then a
        // missing print theme, then an empty order list.
        if (isReconnect) {
            DisconnectCard()
        }
        else if (currentPrintTheme == null) {
            NoPrintTheme(goSetting = { goSetting() })
        }
        else if (vmOrder.processingOrders.isEmpty()) {
            NoDataUi(true)
        }
        else {
            // 堆先生产菜列表
            PageContentDatas(
                processingGridScroll,
                vmOrder,
                itemFixHeightDp,
                itemFixWidthDp,
                vmHomeState,
                resources!!,
                scope
            )
        }
    }
}

@Composable
private fun PageContentDatas(
    processingGridScroll: PagerState,
    vmOrder: HomeOrderViewModel,
    itemFixHeightDp: Dp,
    itemFixWidthDp: Dp,
    vmHomeState: HomeUiStateViewModel,
    resources: Resources,
    scope: CoroutineScope
) {
    // 0 puts the dish-count panel on the left and 1 on the right. Any other value leaves it out.
    val showDishCountsPosition = vmOrder.showDishCountsPosition.value

    Row(modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top) {

        if (showDishCountsPosition == 0) { // 左侧显示
            // 菜品总量模块
            ItemProcessDishCounts(
                vmOrder = vmOrder,
                vmHomeState = vmHomeState,
                modifier = Modifier
                    .fillMaxHeight()
                    .width(itemFixWidthDp),
            )
        }

        // weight(1f) gives the orders whatever width the dish-count panel leaves, or the whole row
        // when the panel is hidden.
        PageContentOrders(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
            processingGridScroll = processingGridScroll,
            vmOrder = vmOrder,
            itemFixHeightDp = itemFixHeightDp,
            vmHomeState = vmHomeState,
            resources = resources,
            scope = scope,
        )

        if (showDishCountsPosition == 1) { // 右侧显示
            // 菜品总量模块
            ItemProcessDishCounts(
                vmOrder = vmOrder,
                vmHomeState = vmHomeState,
                modifier = Modifier
                    .fillMaxHeight()
                    .width(itemFixWidthDp),
            )
        }
    }
}
