/*
 * Removes the given dishes from one order's dish list in a single call.
 */
package com.telletro.kds.control.viewmodel

import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent

/**
 * 移除加工订单菜品
 *
 * @receiver ItemHomeOrder
 * @param removed List<Dish>
 */
internal suspend fun ItemHomeOrder.removeProcessingOrderItems(removed: List<ItemHomeOrderContent.Dish>) {
    // removeAll matches by equals, so every dish equal to any entry in removed is dropped, and an
    // empty list changes nothing.
    this.dishes.removeAll(removed)
}
