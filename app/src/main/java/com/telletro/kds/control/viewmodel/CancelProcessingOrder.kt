/*
 * Resets an order's cancel flag to zero; the function never actually suspends, since it only
 * assigns a value.
 */
package com.telletro.kds.control.viewmodel

import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder

/**
 * 取消加工订单
 *
 * @receiver ItemHomeOrder
 */
internal suspend fun ItemHomeOrder.cancelProcessingOrder() {
    this.isCancelOrder.intValue = 0
}
