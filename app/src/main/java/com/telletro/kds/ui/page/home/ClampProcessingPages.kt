/*
 * Recomputes processing paging from the order count and the items-per-page value, keeping the
 * current page index in range.
 */
package com.telletro.kds.ui.page.home

import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import kotlin.math.ceil

suspend fun clampProcessingPages(vmHomeState: HomeUiStateViewModel, vmOrder: HomeOrderViewModel) {
    vmHomeState.processingTotalPages =
        ceil(vmOrder.processingOrders.size.toFloat() / (vmOrder.processingPageItemCount.value as Number).toInt()).toInt()
            .coerceAtLeast(1)
    vmHomeState.processingCurrentPage = vmHomeState.processingCurrentPage.coerceAtMost(vmHomeState.processingTotalPages - 1)
}
