/*
 * Places an order in processingOrders, removing its old position first and queuing audio entry 0
 * for new ones.
 */
package com.telletro.kds.control.viewmodel

import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import kotlinx.coroutines.delay

/**
 * 将待处理订单插入到指定位置，已存在时先移除旧位置，新订单播放提示音
 */
internal suspend fun HomeOrderViewModel.insertProcessingOrder(
    oldIndex: Int,
    newIndex: Int,
    item: ItemHomeOrder?
) {
    if (oldIndex != -1) {
        processingOrders.removeAt(oldIndex)
        delay(50)
    }
    // Only orders not already listed (oldIndex -1) enqueue audio.
    if (oldIndex == -1) {
        audioQueueManager.add(0)
    }
    processingOrders.add(newIndex, item!!)
}
