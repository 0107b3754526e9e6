package com.telletro.kds.control.viewmodel

import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.bean.KdsOrderItemAttrBean

/**
 * 更新单品做法
 * @receiver Attr 做法
 * @param orderItemAttr KdsOrderItemAttrBean 单品做法
 * @return Unit
 */
internal suspend fun ItemHomeOrderContent.Attr.updateItemAttr(
    orderItemAttr: KdsOrderItemAttrBean
) {
    // Touches no list, so the attr keeps its position.
    this.update(orderItemAttr)
}
