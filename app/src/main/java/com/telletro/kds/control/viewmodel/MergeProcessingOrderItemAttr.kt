package com.telletro.kds.control.viewmodel

import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.bean.KdsOrderItemAttrBean

import kotlinx.coroutines.delay

/**
 * 合并单品做法
 *
 * @receiver HomeOrderViewModel
 * @param oldIndex Int
 * @param homeOrderDish Dish
 * @param homeOrder ItemHomeOrder
 * @param orderItemAttr KdsOrderItemAttrBean
 * @param newIndex Int
 * @param itemAttr Attr
 */
internal suspend fun HomeOrderViewModel.mergeProcessingOrderItemAttr(
    oldIndex: Int,
    homeOrderDish: ItemHomeOrderContent.Dish,
    homeOrder: ItemHomeOrder,
    orderItemAttr: KdsOrderItemAttrBean,
    newIndex: Int,
    itemAttr: ItemHomeOrderContent.Attr?
) {
    // -1 means a new attr; otherwise it is moved, and newIndex counts positions after the removal.
    if (oldIndex != -1) {
        homeOrderDish.attrs.removeAt(oldIndex)
        delay(50)
    }
    //语音提醒
    if (oldIndex == -1 && !homeOrder.isHistory && orderItemAttr.dishType == 0) {
        // Queued only for new attrs on non-history orders with dishType 0.
        audioQueueManager.add(1)
    }
    // A null itemAttr throws here.
    homeOrderDish.attrs.add(newIndex, itemAttr!!)
}
