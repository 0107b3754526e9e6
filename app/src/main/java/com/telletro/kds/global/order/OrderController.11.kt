package com.telletro.kds.global.order

import com.evrivex.clientlib.entity.PrintSchemeEntity
import com.telletro.kds.data.entity.KdsPrintRangeFilter
import com.telletro.kds.global.common.bean.KdsOrderBean
import com.telletro.kds.global.common.bean.KdsOrderItemAttrBean
import com.telletro.kds.global.common.bean.KdsOrderItemBean
import com.telletro.kds.global.instance.AccountContext
import com.telletro.kds.util.log.LocalLog

class OrderController : AccountContext {

    companion object

    private var _historyOrdersFiltered = listOf<KdsOrderBean>()
    private val _historyOrdersFromProcessing = mutableListOf<KdsOrderBean>()
    private var _processingOrdersFiltered = listOf<KdsOrderBean>()
    private val _processingOrdersFromHistory = mutableListOf<KdsOrderBean>()

    sealed class MergeData {
        class Processing(val datas: List<KdsOrderBean>, val isMore: Boolean = false) : MergeData()
        class History(val datas: List<KdsOrderBean>, val isMore: Boolean = false) : MergeData()
        class Notify(val data: KdsOrderBean) : MergeData()
    }

    lateinit var tCopiedItem: KdsOrderItemBean
    private var tPrinter: PrintSchemeEntity? = null
    private var tFilter: KdsPrintRangeFilter? = null
    private var tShouldFilterMeal = false
    private var tShouldFilterAttr = false
    private var tUseRange = false

    /**
     * 过滤当前属性
     * 返回null意味着这个属性不在打印范围内
     */
    private fun checkContainsItemAttr(): KdsOrderItemAttrBean? {
        if (!tShouldFilterAttr) {
            return tCopiedAttr
        }

        // Attributes with a tagType other than 0 always pass, whatever the ranges or materials
        // say.
        if (tCopiedAttr.tagType != 0) return tCopiedAttr

        if (tUseRange) {
            // tFilter must be set whenever tUseRange is true, or this throws.
            tFilter!!.ranges.forEach { range ->
                if (range.mealId.toString() == tCopiedItem.goodsId &&
                    range.mealSpecId.toString() == tCopiedItem.skuId
                ) {
                    if (range.items.any { it.optionId.toString() == tCopiedAttr.attrId }) {
                        return tCopiedAttr
                    }
                }
            }
            return null
        } else {
            val materialIds = tPrinter?.materialIds
            // A null materialIds list puts no limit on attributes.
            if (materialIds != null && !materialIds.contains(tCopiedAttr.attrId)) {
                return null
            }
            return tCopiedAttr
        }
    }

    /**
     * 过滤或更新当前item
     * 返回null意味着这个item被过滤掉
     */
    private fun checkContainsItem(): KdsOrderItemBean? {
        if (!tShouldFilterMeal) {
            return tCopiedItem
        }
        if (tUseRange) {
            tFilter!!.ranges.forEach { range ->
                if (range.mealId.toString() == tCopiedItem.goodsId &&
                    range.mealSpecId.toString() == tCopiedItem.skuId
                ) {
                    if (range.items.any { it.specId.toString() == tCopiedItem.skuId }) {
                        // schemeIds is a comma-separated string, so "3,7" becomes ["3", "7"].
                        tCopiedItem.printSchemeIds = tFilter!!.schemeIds.split(",")
                        return tCopiedItem
                    }
                }
            }
            // An item outside every range survives only if attribute filtering is on and it keeps
            // attributes after those with tagType 1 are dropped. It then carries no print scheme
            // ids.
            if (tShouldFilterAttr) {
                tCopiedItem.attrs.removeIf { it.tagType == 1 }
            }
            if (!tShouldFilterAttr || tCopiedItem.attrs.isEmpty()) {
                return null
            }
            tCopiedItem.printSchemeIds = emptyList()
            return tCopiedItem
        } else {
            // An item whose sku is in mealSpecIds, or any item when the printer or its mealSpecIds
            // is null, takes this printer's id. A null tPrinter then throws at tPrinter!! below.
            return if (tPrinter?.mealSpecIds?.contains(tCopiedItem.skuId) == false) {
                if (tShouldFilterAttr) {
                    tCopiedItem.attrs.removeIf { it.tagType == 1 }
                }
                if (!tShouldFilterAttr || tCopiedItem.attrs.isEmpty()) {
                    return null
                }
                tCopiedItem.printSchemeIds = emptyList()
                tCopiedItem
            } else {
                tCopiedItem.printSchemeIds = listOf(tPrinter!!.id)
                tCopiedItem
            }
        }
    }

    private suspend fun notifyOrdersChanged() {
        // Each list is emitted as the filtered orders plus those moved over from the other list.
        val processingOrders = _processingOrdersFiltered + _processingOrdersFromHistory
        notifyOrdersChanged(true, processingOrders)
        val historyOrders = _historyOrdersFiltered + _historyOrdersFromProcessing
        notifyOrdersChanged(false, historyOrders)
    }

    private suspend fun notifyOrdersChanged(processing: Boolean, orders: List<KdsOrderBean>) {
        val printer = printers().currentPrinter.value
        // With no current printer, nothing is emitted and the flow keeps its last value.
        if (printer == null) {
            LocalLog.d(TAG, "onChanged: printer not found")
            return
        }

        val types = settings().filterOrderTypes.value
            .map { it.type }
        val dingStyleTypes = printer.dingStyleTypes
        // Orders without items are dropped. A null dingStyleTypes lets every type chosen in
        // settings through.
        val filtered = orders
            .filter { order ->
                order.items.isNotEmpty() && types.contains(order.type)
                        && (dingStyleTypes == null || dingStyleTypes.contains(order.type))
            }
        if (processing) {
            LocalLog.d(TAG, "notify processing: ${filtered.joinToString { "${it.orderNo}#${it.orderId}" }}")
            processingOrders.emit(filtered)
        } else {
            LocalLog.d(TAG, "notify history: ${filtered.joinToString { "${it.orderNo}#${it.orderId}" }}")
            historyOrders.emit(filtered)
        }
    }
}
