package com.telletro.kds.global.order

import com.evrivex.clientlib.entity.PrintSchemeEntity
import com.telletro.kds.data.entity.KdsPrintRangeFilter
import com.telletro.kds.global.common.bean.KdsGroupOpState
import com.telletro.kds.global.common.bean.KdsOrderBean
import com.telletro.kds.global.common.bean.KdsOrderItemAttrBean
import com.telletro.kds.global.common.bean.KdsOrderItemBean
import com.telletro.kds.global.common.types.KdsStateEnum
import com.telletro.kds.global.common.types.OrderStatusEnum
import com.telletro.kds.global.instance.AccountContext
import com.telletro.kds.util.log.LocalLog

class OrderController : AccountContext {
    companion object

    private var isHistoryUpdated = false
    private var isProcessingUpdated = false
    /**
     * These hold the copy being built in filterOrderWithPrint. They are overwritten for each
     * order, item and attribute.
     */
    lateinit var tCopiedAttr: KdsOrderItemAttrBean
    lateinit var tCopiedItem: KdsOrderItemBean
    lateinit var tCopiedOrder: KdsOrderBean
    private var tFilter: KdsPrintRangeFilter? = null
    private var tGroupId: String? = null
    private var tGroupUpdateTime = 0L
    private var tHasValidFilter = false
    private var tPrinter: PrintSchemeEntity? = null
    private var tSettingSchemeId: String? = null
    private var tShouldFilterAttr = false
    private var tUseRange = false
    /**
     * Orders that moved between the processing and history lists, at most one per orderId.
     */
    private val _processingOrdersFromHistory = mutableListOf<KdsOrderBean>()
    private val _historyOrdersFromProcessing = mutableListOf<KdsOrderBean>()

    // 根据设置的检测 order 中是否包含打印机商品，并将包含的商品打印机对应的商品过滤
    private fun filterOrderWithPrint(
        order: KdsOrderBean, // 订单
        processing: Boolean, // 是否处理中
        isFromOrders: Boolean // 是否来自 orders，非选择分组时，已过滤
    ): KdsOrderBean? {
        // isFromOrders=true: 来自 orders，表示已经过滤
        if (!isFromOrders) {
            // Only orders not taken from orders are checked here. Any missing filter input throws
            // IllegalStateException instead of returning null.
            tSettingSchemeId = settings().filterPrinterSchemeId.value
            LocalLog.d(
                TAG,
                "filterOrderWithPrint filter: setting $tSettingSchemeId printer ${tPrinter?.id} useRange $tUseRange ranges: ${tFilter?.schemeIds}#${tFilter?.ranges?.size}"
            )
            // 过滤条件不完整时不能继续过滤
            if (tSettingSchemeId == null) {
                LocalLog.d(TAG, "filterOrderWithPrint: printer not set")
                throw IllegalStateException("printer not set")
            }
            if (tPrinter == null) {
                LocalLog.d(TAG, "filterOrderWithPrint: printer not found")
                throw IllegalStateException("printer not found")
            }
            if (tUseRange && tFilter == null) {
                LocalLog.d(TAG, "filterOrderWithPrint: printer range not found")
                throw IllegalStateException("printer range not found")
            }
            if (!tHasValidFilter) {
                throw IllegalStateException("error filter")
            }
        }
        return if (order.isFiltered || order.items.isEmpty()) {
            LocalLog.i(
                TAG,
                "filtered out order with no items: ${order.orderId}#${order.orderNo} isFiltered: ${order.isFiltered}"
            )
            null
        } else {
            // Work on a copy so the caller's order is not changed. isFiltered = true makes a
            // second pass over this copy return null at the check above.
            tCopiedOrder = order.copy(isFiltered = true) //需要过滤所以需要复制对象
            // Starts at the order's creation time and rises to the latest creation time of the
            // kept items. It is compared with tGroupUpdateTime below.
            var terminalUpdateTime = tCopiedOrder.terminalCreatedAt
            tCopiedOrder.groupOpStates = KdsGroupOpState.listFrom(tCopiedOrder.kdsGroupOpStates)
            // With no group selected, the state comes from the bean itself. Otherwise it comes
            // from the matching group, or a default KdsGroupOpState if there is none.
            tCopiedOrder.currentOpState = if (tGroupId.isNullOrEmpty()) {
                KdsGroupOpState.from(tCopiedOrder)
            } else {
                tCopiedOrder.groupOpStates?.firstOrNull { it.groupId == tGroupId }
                    ?: KdsGroupOpState()
            }
            tCopiedOrder.items = tCopiedOrder.items.mapNotNull { item ->
                if (item.saveStatus == 0) {
                    tCopiedItem = item.copy()
                    if (tCopiedItem.terminalCreatedAt > terminalUpdateTime) {
                        terminalUpdateTime = tCopiedItem.terminalCreatedAt
                    }
                    tCopiedItem.groupOpStates = KdsGroupOpState.listFrom(tCopiedItem.kdsGroupOpStates)
                    tCopiedItem.currentOpState = if (tGroupId.isNullOrEmpty()) {
                        KdsGroupOpState.from(tCopiedItem)
                    } else {
                        tCopiedItem.groupOpStates?.firstOrNull { it.groupId == tGroupId }
                            ?: KdsGroupOpState()
                    }
                    tCopiedItem.attrs = tCopiedItem.attrs.mapNotNull {
                        tCopiedAttr = it.copy()
                        tCopiedAttr.groupOpStates = KdsGroupOpState.listFrom(tCopiedAttr.kdsGroupOpStates)
                        tCopiedAttr.currentOpState = if (tGroupId.isNullOrEmpty()) {
                            KdsGroupOpState.from(tCopiedAttr)
                        } else {
                            tCopiedAttr.groupOpStates?.firstOrNull { it.groupId == tGroupId }
                                ?: KdsGroupOpState()
                        }
                        if (tShouldFilterAttr) {
                            checkContainsItemAttr()
                        } else {
                            tCopiedAttr
                        }
                    }.toMutableList()
                    // 判断分组和范围
                    checkContainsItem()?.let {
                        // An item with no print scheme of its own takes its state from its kept
                        // attributes. It is PROCESSED only if every attribute is processed and its
                        // processed quantity is at least num times the item quantity, or num times
                        // 1 when weightEnable == 1. For example, num 2 and quantity 3 need 6.
                        // attrs is checked non-empty, so maxOf below cannot throw.
                        if (tShouldFilterAttr && tCopiedItem.printSchemeIds.isNullOrEmpty()
                            && tCopiedItem.attrs.isNotEmpty()
                        ) {
                            val isAllAttrProcessed = tCopiedItem.attrs.all { attr2 ->
                                attr2.localKdsState == KdsStateEnum.PROCESSED.code
                                    && attr2.localKdsProcessedQuality >= attr2.num * (if (item.weightEnable == 1) 1.0 else item.quantity)
                            }
                            if (isAllAttrProcessed) {
                                tCopiedItem.localKdsState = KdsStateEnum.PROCESSED.code
                                tCopiedItem.localKdsProcessedQuality = tCopiedItem.quantity
                            } else {
                                tCopiedItem.localKdsState = KdsStateEnum.PROCESSING.code
                                // -1.0 stays below any item quantity, so the item counts as
                                // unfinished.
                                tCopiedItem.localKdsProcessedQuality = -1.0
                            }
                            tCopiedItem.kdsUpdateTime = tCopiedItem.attrs.maxOf { it.kdsUpdateTime }
                        }
                        tCopiedItem
                    }
                } else {
                    null
                }
            }
            // Nothing left after filtering, so the order is not shown.
            if (tCopiedOrder.items.isEmpty()) {
                LocalLog.i(
                    TAG,
                    "filtered out order: ${tCopiedOrder.orderId}#${tCopiedOrder.orderNo}"
                )
                null
            } else {
                // 全部分组取消后，不显示没有修改过的订单
                if (!tGroupId.isNullOrEmpty()) {
                    // With a group selected, an order is hidden if it was never made ready
                    // (readyTime < 1) and its newest kept item was created before
                    // tGroupUpdateTime.
                    if (tCopiedOrder.readyTime < 1 && terminalUpdateTime < tGroupUpdateTime) {
                        return null
                    }
                }
                //已处理 订单
                if (tCopiedOrder.items.none { item ->
                        (item.isDeleted == 0 && item.dishType != 1)
                            && (item.localKdsState != KdsStateEnum.PROCESSED.code
                            || item.localKdsProcessedQuality < item.quantity
                            || item.attrs.any { attr2 ->
                                (attr2.localKdsState != KdsStateEnum.PROCESSED.code
                                    || attr2.localKdsProcessedQuality < attr2.num * (if (item.weightEnable == 1) 1.0 else item.quantity))
                            })
                    }
                ) {
                    if (processing) {
                        // 全部取消分组时，处理中的有商品已完成的转成已完成
                        tCopiedOrder.localKdsState = KdsStateEnum.PROCESSED.code
                        // items is non-empty here, so maxOf cannot throw.
                        tCopiedOrder.kdsUpdateTime = tCopiedOrder.items.maxOf { it.kdsUpdateTime }
                        // Replace any entry with the same orderId, so the list holds at most one
                        // copy per order.
                        _historyOrdersFromProcessing.indexOfFirst { it.orderId == tCopiedOrder.orderId }
                            .let { index ->
                                if (index < 0) {
                                    _historyOrdersFromProcessing.add(tCopiedOrder)
                                } else {
                                    _historyOrdersFromProcessing[index] = tCopiedOrder
                                }
                            }
                        isHistoryUpdated = true
                        LocalLog.i(
                            TAG,
                            "filtered processing order to history: ${tCopiedOrder.orderId}#${tCopiedOrder.orderNo}"
                        )
                        // Returning null keeps a finished order out of the processing results. It
                        // is collected for history instead.
                        return null
                    }
                } else if (!processing && tCopiedOrder.status != OrderStatusEnum.CANCELED.status) {
                    // 存在未完成的商品时，已完成的订单转回处理中
                    tCopiedOrder.localKdsState = KdsStateEnum.PROCESSING.code
                    tCopiedOrder.kdsUpdateTime = tCopiedOrder.items.maxOf { it.kdsUpdateTime }
                    _processingOrdersFromHistory.indexOfFirst { it.orderId == tCopiedOrder.orderId }
                        .let { index ->
                            if (index < 0) {
                                _processingOrdersFromHistory.add(tCopiedOrder)
                            } else {
                                _processingOrdersFromHistory[index] = tCopiedOrder
                            }
                        }
                    isProcessingUpdated = true
                    LocalLog.i(
                        TAG,
                        "filtered history order to processing: ${tCopiedOrder.orderId}#${tCopiedOrder.orderNo}"
                    )
                    return null
                }
                tCopiedOrder
            }
        }
    }

}
