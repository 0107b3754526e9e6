/*
 * Applies a KdsOrderItemBean to an existing dish through the dish's own update, leaving list
 * positions alone.
 */
package com.telletro.kds.control.viewmodel

import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.bean.KdsOrderItemBean

/**
 * 更新菜品
 */
internal suspend fun updateProcessingDish(
    dish: ItemHomeOrderContent.Dish,
    orderItem: KdsOrderItemBean
) {
    dish.update(orderItem)
}
