/*
 * Refreshes a history order entry in place from a newer KdsOrderBean via its update.
 */
package com.telletro.kds.control.viewmodel

import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.global.common.bean.KdsOrderBean

/**
 * 更新历史订单
 */
internal suspend fun updateHistoryOrder(item: ItemHomeOrder, newOrder: KdsOrderBean) {
    item.update(newOrder)
}
