/*
 * Recomputes history paging from the order count and keeps the current page index in range.
 */
package com.telletro.kds.ui.page.home

import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import kotlin.math.ceil

suspend fun clampHistoryPages(vmHomeState: HomeUiStateViewModel, vmOrder: HomeOrderViewModel) {
    // For example, 21 orders give ceil(2.1) = 3 pages, and zero orders still give 1.
    vmHomeState.historyTotalPages =
        ceil(vmOrder.historyOrders.size / 10f).toInt().coerceAtLeast(1)
    vmHomeState.historyCurrentPage =
        vmHomeState.historyCurrentPage.coerceAtMost(vmHomeState.historyTotalPages - 1)
}
