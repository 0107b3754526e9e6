/*
 * Keeps two Compose lists, processing orders and history orders, in step with the account's order
 * flows, and turns taps into process, undo and recall requests. Each emitted list is diffed on a
 * background IO scope and merged level by level: order, dish, attribute and sub-attribute. At each
 * level stale entries are removed, the rest are updated or created, and each entry's slot is found
 * by binary search with the comparators at the end of the file. Merge changes to the observed
 * lists are launched on viewModelScope and awaited with join, so the lists change on the main
 * thread in the same order as the diff. Processing merges are serialized by processListMutex,
 * while settings flows drive the display switches, the page layout and the dish counts.
 */
package com.telletro.kds.control.viewmodel

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.telletro.kds.control.event.registerEvent
import com.telletro.kds.control.event.unRegisterEvent
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.control.viewmodel.entity.ProcessingDishCounts
import com.telletro.kds.data.constants.DataLoadState
import com.telletro.kds.data.entity.KdsProcessOp
import com.telletro.kds.global.common.KitEvent
import com.telletro.kds.global.common.bean.KdsOrderBean
import com.telletro.kds.global.common.bean.KdsOrderItemAttrBean
import com.telletro.kds.global.common.bean.KdsOrderItemBean
import com.telletro.kds.global.common.types.KdsStateEnum
import com.telletro.kds.global.common.types.OrderStatusEnum
import com.telletro.kds.global.kit
import com.telletro.kds.util.AudioQueueManager
import com.telletro.kds.util.log.LocalLog
import com.telletro.kds.util.log.LogReportManger
import com.telletro.kds.util.log.processOrderItemAttrLog
import com.telletro.kds.util.log.processOrderItemLog
import com.telletro.kds.util.log.processOrderLog
import com.telletro.kds.util.log.recallOrderLog
import com.telletro.kds.util.log.shownOrdersLog
import java.util.UUID
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.greenrobot.eventbus.Subscribe

class HomeOrderViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Mirrors the voice-notification setting once delayInit starts collecting;
     * mergeProcessingOrders reads it to decide whether to switch the setting back on after a
     * merge.
     */
    private var _isVoiceNotification = false

    internal val TAG: String by lazy { "HomeOrderViewModel" }

    /**
     * Background scope for collectors and requests. It uses Dispatchers.IO with a SupervisorJob,
     * so one failing child does not cancel the others, and a handler that logs any uncaught
     * throwable. It is created lazily and cancelled in onCleared.
     */
    private val scope by lazy {
        CoroutineScope(Dispatchers.IO + SupervisorJob() + CoroutineExceptionHandler { _, throwable ->
            LocalLog.e(TAG, throwable.stackTraceToString())
        })
    }

    /**
     * Compose observes both lists. Processing orders are kept in processingOrderComparator order
     * and history orders in historyOrderComparator order, and the binary searches in the merge
     * functions rely on that order.
     */
    val processingOrders: SnapshotStateList<ItemHomeOrder> = mutableStateListOf()
    val historyOrders: SnapshotStateList<ItemHomeOrder> = mutableStateListOf()

    /**
     * Collects dish totals between beginTransaction and commit in mergeProcessingOrders, and only
     * while isShowDishCounts is on.
     */
    val dishCounts: ProcessingDishCounts by lazy { ProcessingDishCounts() }

    val audioQueueManager = AudioQueueManager(application)

    private var _isStartVoiceNotification = true

    /**
     * Held for a whole processing merge and for the cleanup after a print scheme change, so the
     * two never modify processingOrders at once; history merges do not take it.
     */
    private val processListMutex = Mutex()

    val isShowOrderTableName by lazy { mutableStateOf(false) }
    val isShowOrderWaiter by lazy { mutableStateOf(false) }
    val isShowAddTime by lazy { mutableStateOf(false) }
    val isShowDishCounts by lazy { mutableStateOf(false) }
    /**
     * -1 means the dish-count panel is hidden; otherwise it carries the position setting, but only
     * while isShowDishCounts is true.
     */
    val showDishCountsPosition by lazy { mutableStateOf(-1) }

    /**
     * Makes item count, rows and columns change together, so a reader holding the lock never sees
     * a count paired with columns from an earlier layout.
     */
    val lockProcessingPageInfo by lazy { Mutex() }
    // 默认显示10个，2行，每行5个
    val processingPageItemCount = mutableStateOf(10)
    val processingPageItemRows = mutableStateOf(2)
    val processingPageItemColumns = mutableStateOf(5)

    /**
     * Starts collectors that copy settings flows into local fields or Compose state; each
     * collector lives in scope or viewModelScope and stops when that scope is cancelled.
     */
    internal fun delayInit() {
        kit().account().settings.isVoiceNotification.onEach {
            _isVoiceNotification = it
        }.launchIn(scope)

        kit().account().settings.isStartVoiceNotification.onEach {
            _isStartVoiceNotification = it
        }.launchIn(scope)

        kit().account().settings.filterPrinterSchemeId.onEach {
            processListMutex.withLock {
                // Only orders with the cancel mark (0) are cleared when the print scheme filter
                // changes. This runs on viewModelScope and under processListMutex, so it cannot
                // interleave with a processing merge.
                processingOrders.removeAll { it.isCancelOrder.intValue == 0 }
            }
        }.launchIn(viewModelScope)

        kit().account().settings.isShowOrderTableName.onEach {
            isShowOrderTableName.value = it
        }.launchIn(scope)

        kit().account().settings.isShowOrderWaiter.onEach {
            isShowOrderWaiter.value = it
        }.launchIn(scope)

        kit().account().settings.isShowOrderAddTime.onEach {
            isShowAddTime.value = it
        }.launchIn(scope)

        kit().account().settings.isShowDishCounts.onEach {
            isShowDishCounts.value = it
            // When the switch turns on, the position is read from the current setting; when it
            // turns off, the position drops to -1. The position collector below applies the same
            // rule, so either emission order ends in the same state.
            showDishCountsPosition.value = if (it) {
                kit().account().settings.showDishCountsPosition.value
            } else {
                -1
            }

            // Showing dish counts shrinks the processing page to 8 orders in 2 rows (8 / 2 = 4
            // columns) and asks for the processing orders to be sent again. Hiding them restores
            // 10 in 2 rows (5 columns), the same as the initial values.
            if (it) {
                kit().account().orders.sendProcessingOrders()
                updateProcessingPageInfo(8, 2)
            } else {
                updateProcessingPageInfo(10, 2)
            }
        }.launchIn(scope)

        kit().account().settings.showDishCountsPosition.onEach {
            showDishCountsPosition.value = if (!isShowDishCounts.value) -1 else it
        }.launchIn(scope)

        kit().account().settings.dishCountsSortType.onEach {
            // flowOn(Dispatchers.IO) only moves the upstream settings flow; updateSettings itself
            // runs in scope and is handed viewModelScope as its main scope.
            dishCounts.updateSettings(sortType = it, mainScope = viewModelScope)
        }.flowOn(Dispatchers.IO).launchIn(scope)

        kit().account().settings.firstLanguageTypes.onEach {
            dishCounts.updateSettings(firstLang = it, mainScope = viewModelScope)
        }.flowOn(Dispatchers.IO).launchIn(scope)

        kit().account().settings.secondLanguageTypes.onEach {
            dishCounts.updateSettings(secondLang = it, mainScope = viewModelScope)
        }.flowOn(Dispatchers.IO).launchIn(scope)
    }

    init {
        registerEvent()

        // 处理数据流变化
        kit().account().processingFlow.onEach {
            try {
                // Each processing emission is merged completely under processListMutex, so a later
                // emission waits for the earlier merge instead of interleaving with it. Errors are
                // logged, so the collector keeps running for the next emission.
                processListMutex.withLock {
                    mergeProcessingOrders(it)
                }
            } catch (t: Throwable) {
                LocalLog.e(TAG, "mergeProcessingOrders error: ${t.stackTraceToString()}")
            }
        }.launchIn(scope)

        kit().account().historyFlow.onEach {
            try {
                // History merges do not take the mutex; an exception is logged and the collector
                // survives.
                mergeHistoryOrders(it)
            } catch (t: Throwable) {
                LocalLog.e(TAG, "mergeHistoryOrders error: ${t.stackTraceToString()}")
            }
        }.launchIn(scope)

        viewModelScope.launch {
            // The 1 ms delay on viewModelScope lets the constructor return before the deferred
            // start-up work is handed to the IO scope.
            delay(1)

            scope.launch {
                delayInitAfterStart()
            }
        }

        // 定时刷新订单的经过时间，并移除超过24小时的订单
        viewModelScope.launch {
            // Runs on viewModelScope, so the removals and per-order updates below happen on the
            // main thread, roughly every 500 ms while the ViewModel lives.
            while (isActive) {
                delay(500)

                // Iterates over a copy so that removals do not disturb the loop. An order whose
                // filterWithTime is at least 86,400,000 ms (24 h) old is removed on this pass;
                // every other order gets its elapsed time and order type name refreshed.
                processingOrders.toList().forEach {
                    if (System.currentTimeMillis() - it.bean.filterWithTime >= 24 * 60 * 60 * 1000) {
                        processingOrders.remove(it)
                        return@forEach
                    }

                    it.updatePassedTime()
                    it.updateOrderTypeLangName()

                    // The 1 ms pause after each order yields the main thread, so a long list is
                    // refreshed in small steps rather than one long frame.
                    delay(1)
                }

                historyOrders.toList().forEach {
                    if (System.currentTimeMillis() - it.bean.filterWithTime >= 24 * 60 * 60 * 1000) {
                        historyOrders.remove(it)
                        return@forEach
                    }

                    it.updatePassedTime()
                    it.updateOrderTypeLangName()

                    delay(1)
                }
            }
        }
    }

    override fun onCleared() {
        // The background scope is cancelled first, so no collector or merge keeps writing while
        // audio is released and the event registration is removed.
        scope.cancel()
        audioQueueManager.release()

        unRegisterEvent()

        super.onCleared()
    }

    /**
     * Columns come from integer division: 8 and 2 give 4, 10 and 2 give 5, and an odd count rounds
     * down.
     */
    private suspend fun updateProcessingPageInfo(itemCount: Int, rows: Int) {
        lockProcessingPageInfo.withLock {
            processingPageItemCount.value = itemCount
            processingPageItemRows.value = rows
            processingPageItemColumns.value = itemCount / rows
        }
    }

    /**
     * Clears everything on screen and mutes voice notification when the connection drops; the next
     * processing merge finds it off and switches it back on.
     */
    private fun disconnectInit() {
        processingOrders.clear()
        historyOrders.clear()
        kit().account().settings.setVoiceNotification(false)
    }

    /**
     * Only Disconnect changes state; the other kit events are just logged.
     */
    @Subscribe
    fun onNettyConnectChange(event: KitEvent) {
        LocalLog.i(TAG, "get kit event=$event")

        when (event) {
            is KitEvent.Disconnect -> {
                disconnectInit()
            }

            is KitEvent.Reconnected -> {

            }

            is KitEvent.Reconnecting -> {

            }

            is KitEvent.BackPinCode -> {

            }
        }
    }

    /**
     * Finds the position in a copy by orderId and removes that position from the live list; an
     * unknown id leaves the list unchanged.
     */
    fun deleteProcessingOrder(order: ItemHomeOrder) {
        ArrayList(processingOrders).indexOfFirst { it.bean.orderId == order.bean.orderId }.let { index ->
            if (index != -1) {
                processingOrders.removeAt(index)
            }
        }
    }

    fun refreshProcessingOrders() {
        // A reload starts only when the load state is Idle, so taps during a load are ignored.
        // Voice notification is muted first; the merge that follows the reload turns it back on
        // with a 5000 ms argument when it finds it off.
        if (kit().account().orders.stateLoadData.value == DataLoadState.Idle) {
            scope.launch {
                LocalLog.i(TAG, "refresh processing orders")
                kit().account().settings.setVoiceNotification(false)
                kit().account().reloadOrders()
            }
        }
    }

    fun refreshHistoryOrders() {
        if (kit().account().orders.stateLoadData.value == DataLoadState.Idle) {
            scope.launch {
                LocalLog.i(TAG, "refresh history orders")
                kit().account().settings.setVoiceNotification(false)
                kit().account().reloadOrders()
            }
        }
    }

    /**
     * 全单完成
     */
    fun processOrder(order: ItemHomeOrder): Flow<Int>? {
        try {
            LocalLog.i(TAG, "process order: ${order.bean.orderId}#${order.bean.orderNo}")

            // Deleted, cancelled or already fully processed orders produce no request and a null
            // result.
            if (order.bean.isDeleted == 1) return null
            if (order.bean.status == OrderStatusEnum.CANCELED.status) return null
            if (order.bean.localKdsState == KdsStateEnum.PROCESSED.code) return null

            // Builds one process request for the whole order under the current print scheme
            // filter. The return inside the outer ifEmpty leaves processOrder itself, so an order
            // with nothing left to send yields null without calling requestProcess; an exception
            // also ends in null.
            return kit().account().requestProcess(KdsProcessOp(
                schemeId = kit().account().settings.filterPrinterSchemeId.value,
                orderId = order.bean.orderId,
                opType = KdsStateEnum.PROCESSED.code,
                singlePrint = true,
                items = order.dishes.mapNotNull {
                    // 未设置打印方案或包含当前方案时视为命中
                    val isSchemeHit = it.bean.printSchemeIds
                        ?.contains(kit().account().settings.filterPrinterSchemeId.value) ?: true

                    // Deleted dishes and dishes with dishType 1 are never sent.
                    if (it.bean.isDeleted == 1) return@mapNotNull null
                    if (it.bean.dishType == 1) return@mapNotNull null

                    return@mapNotNull KdsProcessOp.Item(
                        OPId = it.bean.oPId,
                        name = it.nameEn.value,
                        quantity = if (isSchemeHit && !it.isFullProcessed.value) {
                            // A dish sends its original quantity only when it is in the current
                            // scheme (or has no scheme list) and is not fully processed; otherwise
                            // its quantity is null. For example, an in-scheme dish of quantity 3
                            // with nothing done sends 3.0.
                            it.originQuality.doubleValue
                        } else {
                            null
                        },
                        attrs = it.attrs.mapNotNull {
                            // Here it is the attribute: only attributes still open are sent, each
                            // with its full original total.
                            if (it.bean.isDeleted == 1) return@mapNotNull null
                            if (it.bean.dishType == 1) return@mapNotNull null
                            if (it.isFullProcessed.value) return@mapNotNull null

                            KdsProcessOp.Attr(
                                OPId = it.bean.orderAttrId,
                                name = it.nameEn.value,
                                quantity = it.originTotalQuality.doubleValue
                            )
                        }.ifEmpty {
                            // ifEmpty takes no parameter, so it here is the dish. With no open
                            // attributes, the dish is dropped if it is done or outside the scheme;
                            // otherwise it is kept with attrs set to null.
                            if (it.isFullProcessed.value || !isSchemeHit) {
                                return@mapNotNull null
                            }

                            return@ifEmpty null
                        }
                    )
                }.ifEmpty { return null }
            ).also {
                // The log is uploaded while the request flow is built, before anything collects
                // it.
                LogReportManger.uploadLog(
                    processOrderLog(order, it)
                )
            })

        } catch (t: Throwable) {
            LocalLog.e(TAG, "processOrderItem error: ${t.stackTraceToString()}")
        }

        return null
    }

    /**
     * 单个菜品完成，isCancel 为 true 时撤销
     */
    fun processOrderItem(dish: ItemHomeOrderContent.Dish, count: Double, isCancel: Boolean = false): Flow<Int>? {
        try {
            var isCancel = isCancel
            LocalLog.i(TAG, "process item ${dish.bean.orderId}#${dish.parent.bean.orderNo} -> ${dish.beanUniqueId}: $count isCancel: $isCancel")

            if (dish.parent.bean.isDeleted == 1) return null
            if (dish.parent.bean.status == OrderStatusEnum.CANCELED.status) return null
            if (dish.bean.isDeleted == 1) return null
            if (dish.bean.dishType == 1) return null

            // A dish whose scheme list lacks the current scheme only has its attributes processed.
            // A null scheme list makes the check below false, so that dish takes the normal path
            // further down.
            val printSchemeId = kit().account().settings.filterPrinterSchemeId.value

            // 菜品不属于当前打印方案时只处理其属性
            if (dish.bean.printSchemeIds?.contains(printSchemeId) == false) {
                // A dish already processed in full turns this call into an undo even when isCancel
                // was false, so tapping a finished out-of-scheme dish reverts its attributes.
                isCancel = (dish.bean.localKdsState == KdsStateEnum.PROCESSED.code && dish.bean.localKdsProcessedQuality == dish.bean.quantity) || isCancel

                val attrs = dish.attrs.mapNotNull {
                    if (it.bean.isDeleted == 1) return@mapNotNull null
                    if (it.bean.dishType == 1) return@mapNotNull null
                    // When processing, attributes already complete are skipped; when undoing, only
                    // attributes in the processed state are sent, each with quantity 0.0.
                    if (!isCancel && it.isFullProcessed.value) return@mapNotNull null
                    if (isCancel && it.bean.localKdsState != KdsStateEnum.PROCESSED.code) return@mapNotNull null

                    KdsProcessOp.Attr(
                        OPId = it.bean.orderAttrId,
                        name = it.nameEn.value,
                        quantity = if (isCancel) {
                            0.0
                        } else {
                            // The amount scales with count unless the parent dish is weighed:
                            // originQuality 1 with count 3 gives 3.0, while a weighed parent gives
                            // 1.0.
                            it.originQuality.doubleValue * if (it.parent.isWeight) {
                                1.0
                            } else {
                                count
                            }
                        }
                    )
                }.ifEmpty {
                    // With no attribute to change there is no request, and the result is null.
                    return null
                }

                return kit().account().requestProcess(KdsProcessOp(
                    schemeId = kit().account().settings.filterPrinterSchemeId.value,
                    orderId = dish.bean.orderId,
                    opType = if (isCancel) KdsStateEnum.PROCESSING.code else KdsStateEnum.PROCESSED.code,
                    singlePrint = !isCancel && !dish.parent.bean.items.any { item ->
                        if (item.oPId == dish.bean.oPId) {
                            // This dish stays open when count is below its quantity. Any other
                            // live item stays open when it or any of its attributes is unprocessed
                            // or short of its target. An attribute's target is num times the item
                            // quantity, or num alone for weighed items: num 1 on quantity 3 needs
                            // 3.
                            count < item.quantity
                        } else {
                            (item.isDeleted == 0 && item.dishType != 1) && (
                                item.localKdsState != KdsStateEnum.PROCESSED.code
                                    || item.localKdsProcessedQuality < item.quantity
                                    || item.attrs.any { attr ->
                                        attr.localKdsState != KdsStateEnum.PROCESSED.code
                                            || attr.localKdsProcessedQuality < attr.num * (if (item.weightEnable == 1) 1.0 else item.quantity)
                                    })
                        }
                    },
                    items = listOf(KdsProcessOp.Item(
                        OPId = dish.bean.oPId,
                        name = dish.nameEn.value,
                        quantity = null,
                        attrs = attrs
                    ))
                ).also {
                    LogReportManger.uploadLog(
                        processOrderItemLog(dish, it)
                    )
                })
            }

            // Attributes are sent only when the dish is being completed or a completed dish is
            // undone. A dish total of 4 with count 2 sends just the dish quantity 2, while count 4
            // also sends the attributes. Cancelling a dish that is not fully processed sends none.
            val attrs = if (
                (isCancel && !dish.isFullProcessed.value)
                || (!isCancel && count < dish.originTotalQuality.doubleValue)
            ) {
                null
            } else {
                dish.attrs.mapNotNull {
                    if (it.bean.isDeleted == 1) return@mapNotNull null
                    if (it.bean.dishType == 1) return@mapNotNull null

                    // On undo each attribute here carries -1.0, unlike the 0.0 used for the dish
                    // itself and in the out-of-scheme path.
                    KdsProcessOp.Attr(
                        OPId = it.bean.orderAttrId,
                        name = it.nameEn.value,
                        quantity = if (isCancel) {
                            -1.0
                        } else {
                            // A weighed attribute sends its raw num; the others use the same count
                            // scaling as in the out-of-scheme path.
                            if (it.isWeight) {
                                it.bean.num.toDouble()
                            } else {
                                it.originQuality.doubleValue * if (it.parent.isWeight) {
                                    1.0
                                } else {
                                    count
                                }
                            }
                        }
                    )
                }.ifEmpty { null }
            }

            // Processing sends the dish with quantity count through requestProcess; undo goes
            // through requestUndoProcess with quantity 0.0 and the PROCESSING op type.
            return when (isCancel) {
                false -> {
                    kit().account().requestProcess(KdsProcessOp(
                        schemeId = kit().account().settings.filterPrinterSchemeId.value,
                        orderId = dish.bean.orderId,
                        opType = KdsStateEnum.PROCESSED.code,
                        singlePrint = !dish.parent.bean.items.any { item ->
                            if (item.oPId == dish.bean.oPId) {
                                count < item.quantity
                            } else {
                                (item.isDeleted == 0 && item.dishType != 1) && (
                                    item.localKdsState != KdsStateEnum.PROCESSED.code
                                        || item.localKdsProcessedQuality < item.quantity
                                        || item.attrs.any { attr ->
                                            attr.localKdsState != KdsStateEnum.PROCESSED.code
                                                || attr.localKdsProcessedQuality < attr.num * (if (item.weightEnable == 1) 1.0 else item.quantity)
                                        })
                            }
                        },
                        items = listOf(KdsProcessOp.Item(
                            OPId = dish.bean.oPId,
                            name = dish.nameEn.value,
                            quantity = count,
                            attrs = attrs
                        ))
                    ).also {
                        LogReportManger.uploadLog(
                            processOrderItemLog(dish, it)
                        )
                    })
                }

                true -> {
                    kit().account().requestUndoProcess(KdsProcessOp(
                        schemeId = kit().account().settings.filterPrinterSchemeId.value,
                        orderId = dish.bean.orderId,
                        opType = KdsStateEnum.PROCESSING.code,
                        items = listOf(KdsProcessOp.Item(
                            OPId = dish.bean.oPId,
                            name = dish.nameEn.value,
                            quantity = 0.0,
                            attrs = attrs
                        ))
                    ).also {
                        LogReportManger.uploadLog(
                            processOrderItemLog(dish, it)
                        )
                    })
                }
            }
        } catch (t: Throwable) {
            LocalLog.e(TAG, "processOrderItem error: ${t.stackTraceToString()}")
        }

        return null
    }

    fun processOrderItemAttr(attr: ItemHomeOrderContent.Attr, count: Double, isCancel: Boolean = false): Flow<Int>? {
        try {
            LocalLog.i(TAG, "process item attr ${attr.bean.orderId}#${attr.order.bean.orderNo} -> ${attr.parent.beanUniqueId}#${attr.beanUniqueId}: $count isCancel: $isCancel")

            // Only attributes attached directly to a dish can be processed; an attribute whose
            // parent is another attribute returns null.
            val dish = (attr.parent as? ItemHomeOrderContent.Dish) ?: return null

            if (dish.bean.isDeleted == 1) return null
            if (dish.bean.dishType == 1) return null
            if (attr.bean.isDeleted == 1) return null
            if (attr.bean.dishType == 1) return null

            when {
                // An attribute already processed up to its total is undone even without isCancel,
                // so the same call toggles it.
                isCancel
                        || (attr.originState == KdsStateEnum.PROCESSED
                        && attr.originTotalQuality.doubleValue <= attr.originProcessedQuality.doubleValue) -> {
                    return kit().account().requestUndoProcess(KdsProcessOp(
                        schemeId = kit().account().settings.filterPrinterSchemeId.value,
                        orderId = attr.bean.orderId,
                        opType = KdsStateEnum.PROCESSING.code,
                        items = listOf(KdsProcessOp.Item(
                            OPId = dish.bean.oPId,
                            name = dish.nameEn.value,
                            attrs = listOf(KdsProcessOp.Attr(
                                OPId = attr.bean.orderAttrId,
                                name = attr.nameEn.value,
                                quantity = 0.0
                            ))
                        ))
                    ).also {
                        LogReportManger.uploadLog(
                            processOrderItemAttrLog(attr, it)
                        )
                    })
                }

                else -> {
                    return kit().account().requestProcess(KdsProcessOp(
                        schemeId = kit().account().settings.filterPrinterSchemeId.value,
                        orderId = attr.bean.orderId,
                        opType = KdsStateEnum.PROCESSED.code,
                        singlePrint = !dish.parent.bean.items.any { item ->
                            (item.isDeleted == 0 && item.dishType != 1)
                                    && (
                                    item.localKdsState != KdsStateEnum.PROCESSED.code
                                            || item.localKdsProcessedQuality < item.quantity
                                            || item.attrs.any { itemAttr ->
                                        val num = if (item.weightEnable == 1) 1.0 else item.quantity

                                        if (itemAttr.orderAttrId == attr.bean.orderAttrId) {
                                            count < itemAttr.num * num
                                        } else {
                                            itemAttr.localKdsState != KdsStateEnum.PROCESSED.code
                                                    || itemAttr.localKdsProcessedQuality < itemAttr.num * num
                                        }
                                    })
                        },
                        items = listOf(KdsProcessOp.Item(
                            OPId = dish.bean.oPId,
                            name = dish.nameEn.value,
                            attrs = listOf(KdsProcessOp.Attr(
                                OPId = attr.bean.orderAttrId,
                                name = attr.nameEn.value,
                                quantity = count
                            ))
                        ))
                    ).also {
                        LogReportManger.uploadLog(
                            processOrderItemAttrLog(attr, it)
                        )
                    })
                }
            }
        } catch (t: Throwable) {
            LocalLog.e(TAG, "processOrderItem error: ${t.stackTraceToString()}")
        }

        return null
    }

    /**
     * 撤回最近一次完成的操作
     */
    fun recallOrder(order: ItemHomeOrder): Flow<Int>? {
        try {
            LocalLog.i(TAG, "recall order: ${order.bean.orderId}#${order.bean.orderNo}")

            if (order.bean.isDeleted == 1) return null
            if (order.bean.status == OrderStatusEnum.CANCELED.status) return null

            // Searches processed, live dishes for the newest kdsUpdateTime and keeps that step's
            // localKdsOpId; on a tie the first one found is kept, because the comparison is
            // strict.
            var lastUpdateTime = 0L
            var lastOpId: String? = null

            order.dishes.forEach { dish ->
                if (dish.bean.isDeleted == 1) return@forEach
                if (dish.bean.dishType == 1) return@forEach
                if (dish.bean.localKdsState != KdsStateEnum.PROCESSED.code) return@forEach

                // A dish competes only when its scheme list contains the current scheme (null does
                // not count here), but its processed attributes compete whatever the scheme. A
                // dish updated at 100 with an attribute updated at 150 yields the attribute's op
                // id.
                if (dish.bean.printSchemeIds?.contains(kit().account().settings.filterPrinterSchemeId.value) == true
                    && dish.bean.kdsUpdateTime > lastUpdateTime
                ) {
                    lastUpdateTime = dish.bean.kdsUpdateTime
                    lastOpId = dish.bean.localKdsOpId
                }

                dish.attrs.forEach {
                    if (it.bean.localKdsState == KdsStateEnum.PROCESSED.code && it.bean.kdsUpdateTime > lastUpdateTime) {
                        lastUpdateTime = it.bean.kdsUpdateTime
                        lastOpId = it.bean.localKdsOpId
                    }
                }
            }

            val account = kit().account()
            val orderId = order.bean.orderId
            // With nothing processed there is nothing to recall, and the result is null.
            val opId = lastOpId ?: return null

            return account.requestRecallOrder(orderId, opId).also {
                LogReportManger.uploadLog(
                    recallOrderLog(order, opId)
                )
            }
        } catch (t: Throwable) {
            LocalLog.e(TAG, "processOrderItem error: ${t.stackTraceToString()}")
        }

        return null
    }

    /**
     * The ensureActive calls between steps stop the merge as soon as scope is cancelled, leaving
     * the list as far as it got.
     */
    private suspend fun mergeProcessingOrders(orders: List<KdsOrderBean>) {
        // An order leaves the screen when it is missing from the new list or at least 24 h past
        // its filterWithTime.
        val removed = processingOrders.filter {
            orders.find { bean ->
                bean.orderId == it.bean.orderId
            } == null
                    || System.currentTimeMillis() - it.bean.filterWithTime >= 24 * 60 * 60 * 1000
        }
        currentCoroutineContext().ensureActive()

        // Works on a mutable copy so that kept orders can be taken out of the batch while
        // iterating; queryOrder runs once per candidate.
        removed.toMutableList().let {
            val iterator = it.iterator()
            while (iterator.hasNext()) {
                val order = iterator.next()

                // 查询到状态为 10 的订单不从列表中移除
                if (kit().account().queryOrder(order.bean.orderId)?.status == 10) {
                    // Orders queried with status 10 are kept on screen with isCancelOrder set to
                    // 0, and are taken out of the removal batch. The state change runs on
                    // viewModelScope and is awaited before the order is dropped from the batch.
                    viewModelScope.launch {
                        order.cancelProcessingOrder()
                    }.join()

                    // Dropping the order from the batch keeps it on screen even though it is
                    // missing from the new list.
                    iterator.remove()
                }
            }

            // The remaining batch is removed in one main-thread step and awaited, so the copies
            // taken by mergeProcessingOrder see the shortened list.
            viewModelScope.launch {
                removeProcessingOrders(it)
            }.join()
        }
        currentCoroutineContext().ensureActive()

        // Dish counts are rebuilt on each merge: opened here, fed one dish at a time in
        // mergeProcessingOrderItem, and committed on the main scope after all orders.
        if (isShowDishCounts.value) {
            dishCounts.beginTransaction(kit().account().settings.dishCountsSortType.value)
        }

        orders.forEach {
            // Orders older than 24 h or with no items are neither added nor updated; a failure in
            // one order is logged and the rest still merge.
            if (
                System.currentTimeMillis() - it.filterWithTime < 24 * 60 * 60 * 1000
                && it.items.isNotEmpty()
            ) {
                try {
                    mergeProcessingOrder(it)
                } catch (t: Throwable) {
                    LocalLog.w(TAG, "mergeProcessingOrder ${it.orderId} error: ${(t.cause ?: t).stackTraceToString()}")
                }

                currentCoroutineContext().ensureActive()
            }
        }

        if (isShowDishCounts.value) {
            dishCounts.commit(mainScope = viewModelScope)
        }

        // Voice notification is switched on by the first merge that finds it off, for example
        // after a refresh or a disconnect muted it.
        if (!_isVoiceNotification) {
            kit().account().settings.setVoiceNotification(true, 5 * 1000L)
        }

        LocalLog.i(TAG, "mergeProcessingOrders: ${processingOrders.joinToString {
            "${it.bean.orderId}#${it.bean.orderNo}#${it.bean.localKdsState}#${it.bean.kdsStartTime}"
        }}")

        // The snapshot is uploaded in chunks of 20 that share one random id: 45 orders give chunks
        // 0, 1 and 2, holding 20, 20 and 5.
        UUID.randomUUID().toString().let { seedId ->
            processingOrders.chunked(20).forEachIndexed { index, items ->
                LogReportManger.uploadLog(shownOrdersLog("processing", index.toString(), seedId, items))
            }
        }
    }

    /**
     * Places one order: the positions are computed on a copy, and the state changes run on the
     * main thread and are awaited with join, so the next step sees them.
     */
    private suspend fun mergeProcessingOrder(newOrder: KdsOrderBean) {
        val list = ArrayList(processingOrders)
        val oldIndex = list.indexOfFirst { it.bean.orderId == newOrder.orderId }
        currentCoroutineContext().ensureActive()

        // A new order gets a fresh ItemHomeOrder. An existing one is taken out of the copy and
        // updated, so the search below runs on a list without it.
        val homeOrder = if (oldIndex == -1) {
            ItemHomeOrder(newOrder)
        } else {
            list.removeAt(oldIndex).also { item ->
                viewModelScope.launch {
                    updateProcessingOrder(item, newOrder)
                }.join()
            }
        }

        // binarySearch returns -(insertion point) - 1 for a missing element, and this recovers the
        // insertion point. For kdsStartTime keys 100, 200 and 300, a new 250 returns -3, giving
        // index 2. Because orderId breaks ties, only another entry with the same orderId could
        // compare equal.
        val newIndex = -list.binarySearch(homeOrder, comparator = processingOrderComparator) - 1
        currentCoroutineContext().ensureActive()

        // A new order has oldIndex -1 and is always inserted. An existing order moves only when
        // its slot changed: B at 1 in A, B, C that still lands at 1 in A, C stays put.
        if (oldIndex != newIndex) {
            viewModelScope.launch {
                insertProcessingOrder(oldIndex, newIndex, homeOrder)
            }.join()
        }

        // Dishes are merged after the order is placed, reading homeOrder.bean.items as the update
        // step left them.
        mergeProcessingOrderItems(homeOrder)
    }

    /**
     * Applies the same remove-then-merge pattern one level down, keyed by oPId; history orders use
     * it too.
     */
    private suspend fun mergeProcessingOrderItems(homeOrder: ItemHomeOrder) {
        val items = homeOrder.bean.items

        val removed = homeOrder.dishes.filter {
            items.find { item -> item.oPId == it.bean.oPId } == null
        }
        currentCoroutineContext().ensureActive()

        viewModelScope.launch {
            homeOrder.removeProcessingOrderItems(removed)
        }.join()
        currentCoroutineContext().ensureActive()

        items.forEach {
            try {
                mergeProcessingOrderItem(homeOrder, it)
            } catch (t: Throwable) {
                LocalLog.w(TAG, "mergeProcessingOrderItem ${it.oPId} error: ${(t.cause ?: t).stackTraceToString()}")
            }

            currentCoroutineContext().ensureActive()
        }
    }

    private suspend fun mergeProcessingOrderItem(homeOrder: ItemHomeOrder, orderItem: KdsOrderItemBean) {
        val list = ArrayList(homeOrder.dishes)
        val oldIndex = list.indexOfFirst { it != null && it.bean.oPId == orderItem.oPId }
        currentCoroutineContext().ensureActive()

        val homeOrderDish = if (oldIndex == -1) {
            // A new dish takes the order as both its order and its parent and is refreshed with
            // update() before it is placed.
            ItemHomeOrderContent.Dish(homeOrder, orderItem, homeOrder).apply { update() }
        } else {
            list[oldIndex].also { dish ->
                viewModelScope.launch {
                    updateProcessingDish(dish, orderItem)
                }.join()

                list.removeAt(oldIndex)
            }
        }

        // Dishes are placed with processingOrderContentComparator, using the same insertion-point
        // arithmetic as orders.
        val newIndex = -list.binarySearch(homeOrderDish, comparator = processingOrderContentComparator) - 1
        currentCoroutineContext().ensureActive()

        if (oldIndex != newIndex) {
            viewModelScope.launch {
                insertProcessingOrderItem(oldIndex, homeOrder, orderItem, newIndex, homeOrderDish)
            }.join()
        }

        mergeProcessingOrderAttrs(homeOrder, homeOrderDish)

        // Only non-history dishes are counted, and only while dish counts are shown; a failure to
        // count one dish is logged without stopping the merge.
        if (!homeOrder.isHistory && isShowDishCounts.value) {
            try {
                dishCounts.countItem(homeOrderDish)
            } catch (t: Throwable) {
                LocalLog.w(TAG, "countItem ${homeOrderDish.beanUniqueId} failed: ${(t.cause ?: t).stackTraceToString()}")
            }
        }
    }

    /**
     * Attribute level: keyed by orderAttrId. Stale entries are removed on the main thread first,
     * then each attribute is merged and any failure is logged on its own.
     */
    private suspend fun mergeProcessingOrderAttrs(homeOrder: ItemHomeOrder, homeOrderDish: ItemHomeOrderContent.Dish) {
        val attrs = homeOrderDish.bean.attrs

        val removed = homeOrderDish.attrs.filter {
            attrs.find { attr -> attr.orderAttrId == it.bean.orderAttrId } == null
        }
        currentCoroutineContext().ensureActive()

        viewModelScope.launch {
            removeDishAttrs(homeOrderDish, removed)
        }.join()
        currentCoroutineContext().ensureActive()

        attrs.forEach {
            try {
                mergeProcessingOrderItemAttr(homeOrder, homeOrderDish, it)
            } catch (t: Throwable) {
                LocalLog.w(TAG, "mergeProcessingOrderItemAttr ${it.orderAttrId} error: ${(t.cause ?: t).stackTraceToString()}")
            }

            currentCoroutineContext().ensureActive()
        }
    }

    private suspend fun mergeProcessingOrderItemAttr(homeOrder: ItemHomeOrder, homeOrderDish: ItemHomeOrderContent.Dish, orderItemAttr: KdsOrderItemAttrBean) {
        val list = ArrayList(homeOrderDish.attrs)
        val oldIndex = list.indexOfFirst { it.bean.orderAttrId == orderItemAttr.orderAttrId }
        currentCoroutineContext().ensureActive()

        val homeOrderAttr = if (oldIndex == -1) {
            // A new attribute takes the dish as its parent; processOrderItemAttr depends on that
            // link to find the dish.
            ItemHomeOrderContent.Attr(homeOrder, orderItemAttr, homeOrderDish).apply { update() }
        } else {
            list[oldIndex].also { attr ->
                viewModelScope.launch {
                    attr.updateItemAttr(orderItemAttr)
                }.join()

                list.removeAt(oldIndex)
            }
        }

        val newIndex = -list.binarySearch(homeOrderAttr, comparator = processingOrderContentComparator) - 1
        currentCoroutineContext().ensureActive()

        if (oldIndex != newIndex) {
            viewModelScope.launch {
                mergeProcessingOrderItemAttr(oldIndex, homeOrderDish, homeOrder, orderItemAttr, newIndex, homeOrderAttr)
            }.join()
        }

        // Sub-attributes are merged only after their attribute has been placed.
        mergeProcessingOrderSubAttrs(homeOrder, homeOrderDish, homeOrderAttr)
    }

    /**
     * Fourth level, keyed by orderAttrId like attributes, with the attribute as the parent of each
     * sub-attribute.
     */
    private suspend fun mergeProcessingOrderSubAttrs(homeOrder: ItemHomeOrder, homeOrderDish: ItemHomeOrderContent.Dish, homeOrderAttr: ItemHomeOrderContent.Attr) {
        val subAttrs = homeOrderAttr.bean.subAttrs

        val removed = homeOrderAttr.subAttrs.filter {
            subAttrs.find { subAttr -> subAttr.orderAttrId == it.bean.orderAttrId } == null
        }
        currentCoroutineContext().ensureActive()

        viewModelScope.launch {
            homeOrderAttr.removeProcessingOrderSubAttrs(removed)
        }.join()
        currentCoroutineContext().ensureActive()

        subAttrs.forEach {
            try {
                mergeProcessingOrderItemSubAttr(homeOrder, homeOrderAttr, it)
            } catch (t: Throwable) {
                LocalLog.w(TAG, "mergeProcessingOrderItemSubAttr ${it.orderAttrId} error: ${(t.cause ?: t).stackTraceToString()}")
            }

            currentCoroutineContext().ensureActive()
        }
    }

    private suspend fun mergeProcessingOrderItemSubAttr(homeOrder: ItemHomeOrder, homeOrderAttr: ItemHomeOrderContent.Attr, orderItemAttr: KdsOrderItemAttrBean) {
        val list = ArrayList(homeOrderAttr.subAttrs)
        val oldIndex = list.indexOfFirst { it.bean.orderAttrId == orderItemAttr.orderAttrId }
        currentCoroutineContext().ensureActive()

        val homeOrderSubAttr = if (oldIndex == -1) {
            ItemHomeOrderContent.Attr(homeOrder, orderItemAttr, homeOrderAttr).apply { update() }
        } else {
            list[oldIndex].also { subAttr ->
                viewModelScope.launch {
                    subAttr.updateSubItemAttr(orderItemAttr)
                }.join()

                list.removeAt(oldIndex)
            }
        }

        val newIndex = -list.binarySearch(homeOrderSubAttr, comparator = processingOrderContentComparator) - 1
        currentCoroutineContext().ensureActive()

        if (oldIndex != newIndex) {
            viewModelScope.launch {
                mergeProcessingOrderItemSubAttr(oldIndex, homeOrderAttr, newIndex, homeOrderSubAttr)
            }.join()
        }
    }

    /**
     * Follows mergeProcessingOrders for the history list, but without the mutex, the status-10
     * check, dish counts or voice handling.
     */
    private suspend fun mergeHistoryOrders(orders: List<KdsOrderBean>) {
        val removed = historyOrders.filter {
            orders.find { bean ->
                bean.orderId == it.bean.orderId
            } == null
                    || System.currentTimeMillis() - it.bean.filterWithTime >= 24 * 60 * 60 * 1000
        }
        currentCoroutineContext().ensureActive()

        viewModelScope.launch {
            historyOrders.removeAll(removed)
        }.join()
        currentCoroutineContext().ensureActive()

        orders.forEach {
            if (
                System.currentTimeMillis() - it.filterWithTime < 24 * 60 * 60 * 1000
                && it.items.isNotEmpty()
            ) {
                try {
                    mergeHistoryOrder(it)
                } catch (t: Throwable) {
                    LocalLog.w(TAG, "mergeHistoryOrder ${it.orderId} error: ${(t.cause ?: t).stackTraceToString()}")
                }

                currentCoroutineContext().ensureActive()
            }
        }

        LocalLog.i(TAG, "mergeHistoryOrders: ${historyOrders.joinToString {
            "${it.bean.orderId}#${it.bean.orderNo}#${it.bean.localKdsState}#${it.bean.kdsStartTime}"
        }}")

        UUID.randomUUID().toString().let { seedId ->
            historyOrders.chunked(20).forEachIndexed { index, items ->
                LogReportManger.uploadLog(shownOrdersLog("history", index.toString(), seedId, items))
            }
        }
    }

    private suspend fun mergeHistoryOrder(newOrder: KdsOrderBean) {
        val list = ArrayList(historyOrders)
        val oldIndex = list.indexOfFirst { it.bean.orderId == newOrder.orderId }
        currentCoroutineContext().ensureActive()

        val homeOrder = if (oldIndex == -1) {
            // Built with true as the second argument; its dishes then go through the shared dish
            // merge.
            ItemHomeOrder(newOrder, true)
        } else {
            list.removeAt(oldIndex).also { item ->
                viewModelScope.launch {
                    updateHistoryOrder(item, newOrder)
                }.join()
            }
        }

        // historyOrderComparator puts the most recently updated order first.
        val newIndex = -list.binarySearch(homeOrder, comparator = historyOrderComparator) - 1
        currentCoroutineContext().ensureActive()

        if (oldIndex != newIndex) {
            viewModelScope.launch {
                insertHistoryOrder(oldIndex, newIndex, homeOrder)
            }.join()
        }

        mergeProcessingOrderItems(homeOrder)
    }
}

//region 订单排序,升序,未完成的,按照开始时间-终端创建时间-订单号
val processingOrderComparator: Comparator<ItemHomeOrder> by lazy {
    // Ascending: the earliest kdsStartTime comes first, then terminalCreatedAt, then orderId, so
    // two distinct orders do not compare equal. Start times 5 and 3 put the 3 first.
    compareBy<ItemHomeOrder> { it.bean.kdsStartTime }.thenBy { it.bean.terminalCreatedAt }
        .thenBy { it.bean.orderId }
}

/**
 * Folds partial completion into PROCESSING: a processed item with 2 of 3 done gives PROCESSING, 3
 * of 3 gives PROCESSED, and any other origin state passes through unchanged.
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
    // Ascending by originCreateAt, then originSequence, then beanUniqueId, which settles items
    // created together.
    compareBy<ItemHomeOrderContent<*, *>> { it.originCreateAt }.thenBy { it.originSequence }.thenBy { it.beanUniqueId }
}


//region 历史订单排序,降序,完成的,按照更新时间-终端更新时间-开始时间-终端创建时间-订单号
val historyOrderComparator: Comparator<ItemHomeOrder> by lazy {
    // Descending on the update and start times, so the most recently updated order comes first,
    // with orderId ascending as the last tie-break. The merge code relies on historyOrders staying
    // in this order for binarySearch.
    compareByDescending<ItemHomeOrder> { it.bean.kdsUpdateTime }.thenByDescending { it.bean.terminalUpdatedAt }
        .thenByDescending { it.bean.kdsStartTime }.thenByDescending { it.bean.terminalCreatedAt }.thenBy { it.bean.orderId }
}

//endregion
