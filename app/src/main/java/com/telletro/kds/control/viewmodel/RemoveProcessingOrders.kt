/*
 * Drops the given orders from the view model's list of processing orders.
 */
package com.telletro.kds.control.viewmodel

import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder

/**
 * 移除加工订单
 * @receiver HomeOrderViewModel
 * @param removedList List<ItemHomeOrder>
 */
internal suspend fun HomeOrderViewModel.removeProcessingOrders(removedList: List<ItemHomeOrder>) {
    // Orders that are not in the list are ignored, and every entry equal to a removed order is
    // dropped.
    processingOrders.removeAll(removedList)
}
