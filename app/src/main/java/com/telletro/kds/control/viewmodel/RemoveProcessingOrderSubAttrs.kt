package com.telletro.kds.control.viewmodel

import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent

/**
 * 移除加工订单子属性
 * @receiver Attr
 * @param removed List<Attr>
 * @return Unit
 */
internal suspend fun ItemHomeOrderContent.Attr.removeProcessingOrderSubAttrs(removed: List<ItemHomeOrderContent.Attr>) {
    // Removes every sub-attr equal to one in removed; an empty list does nothing.
    this.subAttrs.removeAll(removed)
}
