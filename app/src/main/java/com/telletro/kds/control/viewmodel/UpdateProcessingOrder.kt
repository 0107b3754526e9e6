/*
 * Refreshes a processing order entry in place from a newer KdsOrderBean; list position is
 * untouched.
 */
package com.telletro.kds.control.viewmodel

import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.global.common.bean.KdsOrderBean

/**
 * 更新订单
 */
internal suspend fun updateProcessingOrder(
    item: ItemHomeOrder,
    newOrder: KdsOrderBean
) {
    item.update(newOrder)
}
