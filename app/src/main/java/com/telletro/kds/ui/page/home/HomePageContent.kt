/*
 * Connects the top bar's tab, paging and refresh buttons to the view models and the two pager
 * states, and keeps current pages in range as the order lists change. The selected index picks
 * whether each button acts on pending or history orders. Previous and next change the page counter
 * first and then launch a scroll on the given scope, using the quick scroll for previous and the
 * normal one for next.
 */
package com.telletro.kds.ui.page.home

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 顶栏：待出/已出切换、上一页/下一页/刷新、设置。
 * 与 [HomePageBody] 共用同一 [PagerState]。
 */
internal class HomePageContent(
    private val vmOrder: HomeOrderViewModel,
    private val vmHomeState: HomeUiStateViewModel,
    private val navigateToSetting: () -> Unit,
    private val selectPageIndex: State<Int>,
    private val scope: CoroutineScope,
    private val processingGridScroll: PagerState,
    private val recallGridScroll: PagerState,
) {
    @Composable
    operator fun invoke() {
        val processingSizeHome = vmOrder.processingOrders.size
        val processingPageSizeHome = vmOrder.processingPageItemCount.value
        // Size and page item count are the keys, so the clamp reruns only when either changes, for
        // example when the pending list drops from 13 to 12 orders.
        LaunchedEffect(processingSizeHome, processingPageSizeHome) {
            clampProcessingPages(vmHomeState, vmOrder)
        }

        val historySizeHome = vmOrder.historyOrders.size

        // History pages are clamped again only when the history count changes.
        LaunchedEffect(historySizeHome) {
            clampHistoryPages(vmHomeState, vmOrder)
        }
        HomeTopBar(
            vmHomeState,
            vmOrder,
            {
                // Index 0 matches the pending page in HomePageBody, and 1 matches the recall page.
                vmHomeState.updatePageIndex(0)
            },
            {
                vmHomeState.updatePageIndex(1)
            },
            navigateToSetting,

            {
                if (selectPageIndex.value == 0) {
                    // The counter is changed before launching, so the scroll coroutine reads the
                    // new page.
                    vmHomeState.processingCurrentPage--
                    scope.launch { scrollProcessingGridQuick(processingGridScroll, vmHomeState) }

                } else {
                    vmHomeState.historyCurrentPage--
                    scope.launch { scrollHistoryGridQuick(recallGridScroll, vmHomeState) }
                }
            },
            {
                if (selectPageIndex.value == 0) {
                    vmHomeState.processingCurrentPage++
                    scope.launch { scrollProcessingGrid(processingGridScroll, vmHomeState) }
                } else {
                    vmHomeState.historyCurrentPage++
                    scope.launch { scrollHistoryGrid(recallGridScroll, vmHomeState) }
                }
            },
            {
                if (selectPageIndex.value == 0) {
                    vmOrder.refreshProcessingOrders()
                } else {
                    vmOrder.refreshHistoryOrders()
                }
            },
        )
    }
}
