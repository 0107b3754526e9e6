package com.telletro.kds.global.order

import com.evrivex.clientlib.entity.PrintSchemeEntity
import com.telletro.kds.data.constants.DataLoadState
import com.telletro.kds.data.entity.KdsPrintRangeFilter
import com.telletro.kds.global.common.bean.KdsOrderBean
import com.telletro.kds.global.instance.AccountContext
import com.telletro.kds.util.log.LocalLog
import com.telletro.kds.util.log.LogReportManger
import com.telletro.kds.util.log.updatePrintFilterLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class OrderController(
) : AccountContext {

    // 锁，防止异步线程处理订单
    private val lockOrders = Mutex()

    // 未经筛选的原始订单
    private val _processingOrders = mutableListOf<KdsOrderBean>()
    private val _historyOrders = mutableListOf<KdsOrderBean>()

    private val _processingOrdersFromHistory = mutableListOf<KdsOrderBean>()
    private val _historyOrdersFromProcessing = mutableListOf<KdsOrderBean>()

    // 是否设置了打印范围筛选器
    // 当用户更改打印机配置之后，需要再次过滤订单
    private val printRangeFilter = MutableStateFlow<KdsPrintRangeFilter?>(null)

    // 上次加载数据的时刻
    private var lastReloadedTime = 0L

    private val stateLoadData: StateFlow<DataLoadState> = MutableStateFlow(DataLoadState.Idle)


    private var tPrinter: PrintSchemeEntity? = null
    private var tSettingSchemeId: String? = null
    private var tFilter: KdsPrintRangeFilter? = null
    private var tUseRange: Boolean = false
    private var tHasValidFilter: Boolean = false

    private var tShouldFilterMeal: Boolean = false
    private var tShouldFilterAttr: Boolean = false

    private var tGroupId: String? = null
    private var tGroupUpdateTime: Long = 0L


    private suspend fun onPrintSchemeUpdated() {
        LocalLog.i(
            TAG,
            "onPrintSchemeUpdated: ${printers().currentPrinter.value?.id} ${printRangeFilter.value?.schemeIds}"
        )

        // Mutex is not reentrant, so reFilterOrders is called here under the held lock and must
        // not take it again.
        lockOrders.withLock {
            LocalLog.d(TAG, "onPrintSchemeUpdated: lockOrders enter")
            tSettingSchemeId = settings().filterPrinterSchemeId.value
            tPrinter = printers().currentPrinter.value
            tFilter = printRangeFilter.value

            // Range mode is on only when the first meal spec id is the literal "range". In that
            // mode the meal and attribute filters come from tFilter.ranges instead of the
            // printer's own id lists.
            tUseRange = tPrinter?.mealSpecIds?.firstOrNull() == "range"
            // The filter is valid only when the printer's id equals the configured scheme id. In
            // range mode the loaded range filter must also belong to that same id. A null printer
            // makes it false.
            tHasValidFilter =
                (tPrinter?.run { tSettingSchemeId == id && if (tUseRange) tFilter?.schemeIds == id else true }
                    ?: false)

            if (tHasValidFilter) {
                tShouldFilterMeal =
                    if (tUseRange) tFilter?.ranges.run { !isNullOrEmpty() } else tPrinter?.mealSpecIds != null

                // 类型为 3 的打印方案不按属性筛选
                tShouldFilterAttr = if (tPrinter?.type != 3) {
                    (tUseRange && tFilter?.ranges.run {
                        !isNullOrEmpty()
                    }) || (!tUseRange && tPrinter?.materialIds != null)
                } else false
            } else {
                tShouldFilterMeal = false
                tShouldFilterAttr = false
            }

            updatePrintFilterLog(tPrinter, tFilter)?.let { LogReportManger.uploadLog(it) }

            // Re-filter only after at least one load and while no load is running.
            if (lastReloadedTime != 0L && stateLoadData.value == DataLoadState.Idle) {
                reFilterOrders()
            }
        }

        setJobLoadPrintRangeFilter(null)
        LocalLog.d(TAG, "onPrintSchemeUpdated: lockOrders exit")
    }

    private suspend fun onDeviceOpGroupIdChanged(groupId: String?) {
        lockOrders.withLock {
            LocalLog.d(TAG, "onDeviceOpGroupIdChanged: lockOrders enter")
            tGroupUpdateTime = settings().deviceOpGroupUpdateTime.value.toLong()
            tGroupId = groupId
            reFilterOrders()
        }
        LocalLog.d(TAG, "onDeviceOpGroupIdChanged: lockOrders exit")
    }


    //region 筛选订单

    private suspend fun reFilterOrders() {
        // These derived lists depend on the old filter, so they are cleared before the filtered
        // lists are rebuilt.
        _historyOrdersFromProcessing.clear()
        _processingOrdersFromHistory.clear()

        // A null result means no usable filter, and it turns into an empty list rather than the
        // unfiltered orders.
        set_processingOrdersFiltered(filterOrders(true, _processingOrders) ?: mutableListOf())
        set_historyOrdersFiltered(filterOrders(false, _historyOrders) ?: mutableListOf())

        notifyOrdersChanged()
    }


    private suspend fun filterOrders(
        isProcessing: Boolean, orderList: List<KdsOrderBean>
    ): MutableList<KdsOrderBean>? {

        // This is re-read on each call, while tHasValidFilter keeps the value read in
        // onPrintSchemeUpdated.
        tSettingSchemeId = settings().filterPrinterSchemeId.value

        LocalLog.d(
            TAG,
            "filterOrders filter: setting ${tSettingSchemeId} printer ${tPrinter?.id} useRange $tUseRange ranges: ${tFilter?.schemeIds}#${tFilter?.ranges?.size}"
        )
        if (tSettingSchemeId == null) {
            LocalLog.i(TAG, "filterOrders: printer not set")
            return null
        }
        if (tPrinter == null) {
            LocalLog.i(TAG, "filterOrders: printer not found")
            return null
        }
        if (tUseRange && tFilter == null) {
            LocalLog.i(TAG, "filterOrders: printer range not found")
            return null
        }

        if (!tHasValidFilter) {
            return null
        }

        // One failing order drops the whole batch to null, which the caller shows as empty.
        return try {
            val filterList = mutableListOf<KdsOrderBean>()
            orderList.forEach { order ->
                filterOrderWithPrint(order, isProcessing, true)?.let {
                    filterList.add(it)
                }
            }
            filterList.toMutableList()
        } catch (e: Throwable) {
            LocalLog.w(TAG, "filterOrders : ${e.stackTraceToString()}")
            null
        }
    }
}
