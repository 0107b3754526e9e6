/*
 * Adds or moves a dish within an order's dishes list, removing it from oldIndex first when
 * present.
 */
package com.telletro.kds.control.viewmodel

import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.bean.KdsOrderItemBean
import kotlinx.coroutines.delay

/**
 * 插入或移动菜品
 */
internal suspend fun HomeOrderViewModel.insertProcessingOrderItem(
    oldIndex: Int,
    order: ItemHomeOrder,
    orderItem: KdsOrderItemBean,
    newIndex: Int,
    dish: ItemHomeOrderContent.Dish?
) {
    if (oldIndex != -1){
        order.dishes.removeAt(oldIndex)
        delay(50)
    }
    // Audio entry 1 is queued only for a newly added dish on a non-history order whose dishType is
    // 0.
    if (
        oldIndex == -1
        && !order.isHistory
        && orderItem.dishType == 0
    ){
        audioQueueManager.add(1)
    }
    // newIndex applies after removal: moving index 2 to 4 among five dishes puts it last.
    order.dishes.add(newIndex, dish!!)
}
