/*
 * Moves or adds an order in historyOrders, suspending 50 ms between removing and re-inserting.
 */
package com.telletro.kds.control.viewmodel

import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import kotlinx.coroutines.delay

/**
 * 将历史订单插入到指定位置，已存在时先移除旧位置
 */
internal suspend fun HomeOrderViewModel.insertHistoryOrder(
    oldIndex: Int,
    newIndex: Int,
    item: ItemHomeOrder?
) {
    if (oldIndex != -1) {
        historyOrders.removeAt(oldIndex)
        delay(50)
    }
    // newIndex counts positions after the removal; a null item throws here.
    historyOrders.add(newIndex, item!!)
}
