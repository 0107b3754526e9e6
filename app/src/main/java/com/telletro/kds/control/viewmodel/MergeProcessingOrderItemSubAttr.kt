package com.telletro.kds.control.viewmodel

import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent

import kotlinx.coroutines.delay

/**
 * 合并单品子做法
 *
 * @receiver HomeOrderViewModel
 * @param oldIndex Int
 * @param homeOrderAttr Attr
 * @param newIndex Int
 * @param itemAttr Attr
 */
internal suspend fun HomeOrderViewModel.mergeProcessingOrderItemSubAttr(
    oldIndex: Int,
    homeOrderAttr: ItemHomeOrderContent.Attr,
    newIndex: Int,
    itemAttr: ItemHomeOrderContent.Attr?
) {
    // -1 means a new sub-attr; otherwise it is moved, and newIndex counts after the removal.
    if (oldIndex != -1) {
        homeOrderAttr.subAttrs.removeAt(oldIndex)
        delay(50)
    }
    // A null itemAttr throws here.
    homeOrderAttr.subAttrs.add(newIndex, itemAttr!!)
}
