package com.telletro.kds.control.viewmodel

import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.bean.KdsOrderItemAttrBean

/**
 * 更新子做法
 * @receiver Attr
 * @param orderItemAttr KdsOrderItemAttrBean
 * @return Unit
 */
internal suspend fun ItemHomeOrderContent.Attr.updateSubItemAttr(
    orderItemAttr: KdsOrderItemAttrBean
) {
    // Touches no list, so the sub-attr keeps its position.
    this.update(orderItemAttr)
}
