package com.telletro.kds.control.viewmodel

import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.types.KdsStateEnum

//region 订单排序,升序,未完成的,按照开始时间-终端创建时间-订单号
val processingOrderComparator: Comparator<ItemHomeOrder> by lazy {
    compareBy<ItemHomeOrder> { it.bean.kdsStartTime }.thenBy { it.bean.terminalCreatedAt }
        .thenBy { it.bean.orderId }
}

/**
 * A PROCESSED item counts as PROCESSED only once its processed quantity reaches the total. A
 * partly processed item reports PROCESSING, and other states pass through unchanged.
 */
private fun ItemHomeOrderContent<*, *>.compareState(): KdsStateEnum {
    return if (originState == KdsStateEnum.PROCESSED) {
        if (originProcessedQuality.doubleValue >= originTotalQuality.doubleValue) {
            KdsStateEnum.PROCESSED
        } else {
            KdsStateEnum.PROCESSING
        }
    } else {
        originState
    }
}

/**
 * 单菜品,升序,终端下单时间
 */
val processingOrderContentComparator: Comparator<ItemHomeOrderContent<*, *>> by lazy {
    // Items with equal create times fall back to sequence, then unique id.
    compareBy<ItemHomeOrderContent<*, *>> { it.originCreateAt }.thenBy { it.originSequence }.thenBy { it.beanUniqueId }
}


//region 历史订单排序,降序,完成的,按照更新时间-终端更新时间-开始时间-终端创建时间-订单号
val historyOrderComparator: Comparator<ItemHomeOrder> by lazy {
    // Newest first, but orderId stays ascending as the final tie-break.
    compareByDescending<ItemHomeOrder> { it.bean.kdsUpdateTime }.thenByDescending { it.bean.terminalUpdatedAt }
        .thenByDescending { it.bean.kdsStartTime }.thenByDescending { it.bean.terminalCreatedAt }.thenBy { it.bean.orderId }
}

//endregion
