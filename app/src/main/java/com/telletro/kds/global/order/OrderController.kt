/*
 * Keeps a kitchen display's in-progress and history order lists for one account. It pages both
 * lists from the network, merges single pushed orders into them, trims each order's items and
 * attributes to the current print scheme and operation group, and publishes the results on two
 * replaying shared flows. Every list change runs under lockOrders, either in the taskMergeData
 * collector, which applies Processing, History and Notify merges one by one, or in the listeners
 * postInit starts on printer, group and order-type settings. The load state lives in
 * _stateLoadData behind lockStateLoad; while it is not Idle, pushed orders wait in
 * mergingWhenLoading until a processing merge sets it back to Idle and replays them. Filtering
 * reads scheme fields that onPrintSchemeUpdated snapshots, and until they describe a valid scheme
 * filterOrders returns null.
 */
package com.telletro.kds.global.order

import com.evrivex.clientlib.ResponseProtocol
import com.evrivex.clientlib.entity.MerchantLanguageSettingEntity
import com.evrivex.clientlib.entity.PrintSchemeEntity
import com.evrivex.clientlib.enums.LanguageKeyTypeEnum
import com.evrivex.clientlib.enums.OrderServerTypeEnum
import com.evrivex.clientlib.enums.OrderTypeEnum
import com.evrivex.clientlib.util.GsonUtil
import com.google.gson.reflect.TypeToken
import com.telletro.kds.R
import com.telletro.kds.control.event.postToastEvent
import com.telletro.kds.data.constants.DataLoadState
import com.telletro.kds.data.entity.KdsPrintRangeFilter
import com.telletro.kds.data.entity.LanguageDetailVO
import com.telletro.kds.global.common.bean.KdsGroupOpState
import com.telletro.kds.global.common.bean.KdsOrderBean
import com.telletro.kds.global.common.bean.KdsOrderBeanList
import com.telletro.kds.global.common.bean.KdsOrderItemAttrBean
import com.telletro.kds.global.common.bean.KdsOrderItemBean
import com.telletro.kds.global.common.types.KdsStateEnum
import com.telletro.kds.global.common.types.LanguageCode
import com.telletro.kds.global.common.types.OrderStatusEnum
import com.telletro.kds.global.instance.AccountContext
import com.telletro.kds.global.instance.AccountInstance
import com.telletro.kds.util.log.LocalLog
import com.telletro.kds.util.log.LogReportManger
import com.telletro.kds.util.log.dispatchOrderLog
import com.telletro.kds.util.log.refreshOrdersLog
import com.telletro.kds.util.log.updatePrintFilterLog
import java.lang.reflect.Type
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Every coroutine here runs in scope on Dispatchers.IO under a SupervisorJob, so a failing child
 * does not cancel its siblings; cleanup resets the data but leaves that scope and its listeners
 * running.
 */
class OrderController(override val accountInstance: AccountInstance) : AccountContext {

    // <editor-fold desc="Class fields"> ----------------------------------------------------------------------------------------------------

    // 默认的重载延迟时间
    private val Interval_Reload: Long = 15 * 60 * 1000L // 15 minutes

    /**
     * Only the first page request of a load uses this size; each response's own limit replaces it
     * for the next page, and a page shorter than the limit ends paging.
     */
    private val Load_Page_Limit = 20

    override val TAG: String by lazy { "OrderController" }

    /**
     * Uncaught exceptions in child coroutines are only logged by the handler.
     */
    private val scope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.IO + SupervisorJob() + CoroutineExceptionHandler { _, throwable ->
            LocalLog.i(TAG, "coroutine exception: $throwable")
        })
    }

    // 锁，防止异步线程处理订单
    private val lockOrders: Mutex = Mutex()
    // 未经筛选的原始订单
    private val _processingOrders: MutableList<KdsOrderBean> = mutableListOf()
    /**
     * Raw history orders as loaded or pushed, before print-scheme filtering; filterOrders rebuilds
     * _historyOrdersFiltered from this list.
     */
    private val _historyOrders: MutableList<KdsOrderBean> = mutableListOf()

    /**
     * Filtered history orders that still have unfinished items; filterOrderWithPrint puts them
     * here instead of in the history result, and they are shown after _processingOrdersFiltered in
     * the processing list.
     */
    private val _processingOrdersFromHistory: MutableList<KdsOrderBean> = mutableListOf()

    /**
     * The setter logs only on reassignment; the in-place add, set and removeIf calls in
     * doMergeNotify change the list without a log line.
     */
    private var _processingOrdersFiltered: MutableList<KdsOrderBean> = mutableListOf()
        set(value) {
            field = value
            LocalLog.i(TAG, "filtered processing orders: ${field.joinToString { "${it.orderId}#${it.orderNo}" }}")
        }

    /**
     * Filtered processing orders whose countable items are all done; filterOrderWithPrint marks
     * them PROCESSED and puts them here, and they are shown after _historyOrdersFiltered in the
     * history list.
     */
    private val _historyOrdersFromProcessing: MutableList<KdsOrderBean> = mutableListOf()

    private var _historyOrdersFiltered: MutableList<KdsOrderBean> = mutableListOf()
        set(value) {
            field = value
            LocalLog.i(TAG, "filtered history orders: ${field.joinToString { "${it.orderId}#${it.orderNo}" }}")
        }

    /**
     * replay = 1 hands a late collector the latest list, and DROP_OLDEST means emit never
     * suspends, so notifyOrdersChanged does not stall while holding lockOrders.
     */
    val processingOrders: MutableSharedFlow<List<KdsOrderBean>> by lazy {
        MutableSharedFlow(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    }

    val historyOrders: MutableSharedFlow<List<KdsOrderBean>> by lazy {
        MutableSharedFlow(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    }

    /**
     * Guards _stateLoadData changes and mergingWhenLoading. Where both locks are held, as in
     * doMergeProcessing and doMergeNotify, lockOrders is taken first and this one second.
     */
    internal val lockStateLoad: Mutex = Mutex()
    // State for data loading
    internal val _stateLoadData: MutableStateFlow<DataLoadState> = MutableStateFlow(DataLoadState.Idle)
    val stateLoadData: StateFlow<DataLoadState> = _stateLoadData

    /**
     * Null until the first successful request. postInit also reacts to this initial null; the
     * order-type request then fails at once and is retried every DELAY_TIME_EACH_CALL_API until a
     * list arrives and restarts it.
     */
    private val _languageSettings: MutableStateFlow<List<MerchantLanguageSettingEntity>?> = MutableStateFlow(null)
    val languageSettings: StateFlow<List<MerchantLanguageSettingEntity>?> = _languageSettings

    /**
     * Feeds updateOrderTypeLanguages; null until requestOrderTypeLanguageSettings succeeds.
     */
    private val _orderTypeLanguageSettings: MutableStateFlow<LanguageDetailVO?> = MutableStateFlow(null)
    val orderTypeLanguageSettings: StateFlow<LanguageDetailVO?> = _orderTypeLanguageSettings

    // 上次加载数据的时刻
    var lastReloadedTime: Long = 0L
        /**
         * Set only by doMergeProcessing when a load ends and reset to 0 by cleanup;
         * onPrintSchemeUpdated refilters only while it is non-zero, so a scheme change before the
         * first load is applied by that load's merge.
         */
        private set

    /**
     * Reading any of these before it is assigned throws UninitializedPropertyAccessException.
     * These hold the copy being built in filterOrderWithPrint. They are overwritten for each
     * order, item and attribute.
     */
    lateinit var tCopiedOrder: KdsOrderBean
    lateinit var tCopiedItem: KdsOrderItemBean
    lateinit var tCopiedAttr: KdsOrderItemAttrBean

    /**
     * Snapshot of printRangeFilter taken by onPrintSchemeUpdated; the filter helpers read this,
     * not the flow.
     */
    private var tFilter: KdsPrintRangeFilter? = null
    /**
     * Reread from settings by filterOrders and filterOrderWithPrint on each call, while
     * tHasValidFilter is only recomputed in onPrintSchemeUpdated.
     */
    private var tSettingSchemeId: String? = null
    /**
     * True only when the printer's id equals the configured scheme id and, in range mode, the
     * loaded filter's schemeIds equals that id as well.
     */
    private var tHasValidFilter = false
    /**
     * The device's operation group; null or empty makes each order, item and attribute take its op
     * state from itself instead of from a group entry.
     */
    private var tGroupId: String? = null
    /**
     * Compared in filterOrderWithPrint with the newest item creation time to hide unchanged orders
     * while a group is set.
     */
    private var tGroupUpdateTime: Long = 0L
    /**
     * Whether items must match the scheme's meal specs or ranges; false keeps every item with
     * saveStatus 0.
     */
    private var tShouldFilterMeal = false
    /**
     * Whether attributes must match the scheme's options or materials; always false for a printer
     * of type 3.
     */
    private var tShouldFilterAttr = false

    /**
     * Range mode, chosen when the printer's first mealSpecIds entry is "range"; items and
     * attributes are then matched against tFilter.ranges instead of the printer's own lists.
     */
    private var tUseRange = false
    /**
     * Snapshot of the current printer; checkContainsItem and checkContainsItemAttr read its
     * mealSpecIds, materialIds and id.
     */
    private var tPrinter: PrintSchemeEntity? = null

    // 打印范围筛选
    // 是否设置了打印范围筛选器
    // 当用户更改打印机配置之后，需要再次过滤订单
    private val printRangeFilter: MutableStateFlow<KdsPrintRangeFilter?> = MutableStateFlow(null)

    // Set when the filtered processing / history lists change
    private var isProcessingUpdated: Boolean = false
    /**
     * Reset by doMergeData before each merge and raised by the merge steps and by
     * filterOrderWithPrint when it moves an order across lists; doMergeData emits only the lists
     * whose flag is set.
     */
    private var isHistoryUpdated: Boolean = false

    /**
     * Paging offset for reloadProcessing, reset to 0 by doReloadData before each reload.
     */
    private var offsetProcessing: Int = 0
    /**
     * Paging offset for reloadHistory; doReloadData resets it but loadMoreOrders does not, so
     * load-more requests continue from where the last history load stopped.
     */
    private var offsetHistory: Int = 0

    // Each job handle cancels the job it replaces.
    private var jobDelayNextReload: Job? = null
        set(value) {
            // Assigning null also cancels the current job; cleanup uses this to stop a running
            // reload, and a job that clears its own handle cancels itself just before returning.
            field?.cancel()
            field = value
        }
    /**
     * When cleanup cancels this, the await in the reload collector throws CancellationException
     * and that request ends without changing the load state.
     */
    private var jobDoReloadData: Deferred<Boolean>? = null
        set(value) {
            field?.cancel()
            field = value
        }
    private var jobLoadLanguageSettings: Job? = null
        set(value) {
            field?.cancel()
            field = value
        }
    private var jobLoadOrderTypeLanguageSettings: Job? = null
        set(value) {
            field?.cancel()
            field = value
        }
    private var jobLoadPrintRangeFilter: Job? = null
        set(value) {
            field?.cancel()
            field = value
        }
    private var jobTaskMergeData: Job? = null
        set(value) {
            field?.cancel()
            field = value
        }
    private var jobTaskReloadData: Job? = null
        set(value) {
            field?.cancel()
            field = value
        }

    /**
     * Serializes updateOrderTypeLanguages, which both systemLanguage and
     * _orderTypeLanguageSettings trigger.
     */
    private val lockOrderTypeLanguages: Mutex by lazy { Mutex() }
    /**
     * Order type to translated dining-style name; types with no translation are absent, and the
     * map is empty when no language id or translation map is found.
     */
    private val _orderTypeLanguages: MutableStateFlow<Map<OrderTypeEnum, String>> = MutableStateFlow(emptyMap())
    val orderTypeLanguages: StateFlow<Map<OrderTypeEnum, String>> = _orderTypeLanguages

    /**
     * Notify merges that arrived while the load state was not Idle; guarded by lockStateLoad and
     * replayed in arrival order by doMergeProcessing.
     */
    private val mergingWhenLoading: MutableList<MergeData> = mutableListOf()

    /**
     * With DROP_OLDEST emit never suspends, which doMergeProcessing relies on because it re-emits
     * from inside this flow's own collector; beyond 100 pending merges the oldest are lost.
     */
    internal val taskMergeData: MutableSharedFlow<MergeData> by lazy {
        MutableSharedFlow(extraBufferCapacity = 100, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    }

    /**
     * Holds at most one pending request; a new one replaces any not yet collected.
     */
    internal val taskReloadData: MutableSharedFlow<Unit> by lazy {
        MutableSharedFlow(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    }

    // </editor-fold> ------------------------------------------------------------------------------------------------------------------

    sealed class MergeData {
        /**
         * Replaces the raw processing list wholesale and ends a load.
         */
        class Processing(val datas: List<KdsOrderBean>, val isMore: Boolean = false) : MergeData()
        /**
         * isMore = false replaces the raw history list, true appends the page to it.
         */
        class History(val datas: List<KdsOrderBean>, val isMore: Boolean = false) : MergeData()
        /**
         * One pushed order, merged into whichever raw and display lists match its state.
         */
        class Notify(val data: KdsOrderBean) : MergeData()
    }

    /**
     * Starts every listener of this controller in scope; the collectors of _languageSettings and
     * _orderTypeLanguageSettings also run once for their current values.
     */
    override fun postInit() {
        LocalLog.d(TAG, "postInit: ${System.identityHashCode(this).toString(16)}")
        // Order-type filtering happens only in notifyOrdersChanged, so a change re-emits both
        // lists without refiltering.
        settings().filterOrderTypes.onEach {
            lockOrders.withLock {
                LocalLog.d(TAG, "filterOrderTypes: lockOrders enter")
                notifyOrdersChanged()
            }
            LocalLog.d(TAG, "filterOrderTypes: lockOrders exit")
        }.launchIn(scope)


        LocalLog.d(TAG, "init listen printer: ${System.identityHashCode(printers()).toString(16)}")
        // Each printer update rewrites the printer's dingStyleTypes in place and then refreshes
        // the scheme snapshot, loading the range filter first when the printer uses range mode.
        printers().currentPrinter.onEach {
            LocalLog.d(TAG, "current printer update: ${it?.id}#${it?.name}")
            it?.apply {
                // dingStyleIds holds JSON for a list of ints, each mapped through
                // OrderTypeEnum.withOnline to a type. A null dingStyleIds leaves dingStyleTypes
                // null, which notifyOrdersChanged treats as no dining-style limit.
                dingStyleTypes = dingStyleIds?.let { ids ->
                    val type: Type = object : TypeToken<List<Int>>() {}.type
                    // The TypeToken keeps the List<Int> element type available to Gson at runtime.
                    GsonUtil.fromJson<List<Int>>(ids, type)
                }?.map {
                    OrderTypeEnum.withOnline("$it").type
                }?.let { types ->
                    // dine-in schemes also cover dine-in orders without a table
                    if (types.contains(OrderTypeEnum.DINE_IN.type)) {
                        // For example, parsed types that hold DINE_IN's type gain
                        // DINE_IN_NO_TABLE's type as well; lists without it stay as parsed.
                        types + OrderTypeEnum.DINE_IN_NO_TABLE.type
                    } else {
                        types
                    }
                }
            }

            // A null printer also goes to onPrintSchemeUpdated, which then marks the filter
            // invalid.
            if (it?.mealSpecIds?.firstOrNull() == "range") {
                reloadPrintRangeFilter()
            } else {
                onPrintSchemeUpdated()
            }
        }.launchIn(scope)

        // Group changes refilter both lists right away, even before the first load.
        settings().deviceOpGroupId.onEach {
            onDeviceOpGroupIdChanged(it)
        }.launchIn(scope)


        // Merges are applied strictly one at a time under lockOrders; an exception from one merge
        // is logged and the collector moves on to the next.
        taskMergeData.onEach {
            try {
                lockOrders.withLock {
                    LocalLog.d(TAG, "taskMergeData: lockOrders enter")
                    doMergeData(it)
                }
            } catch (e: Throwable) {
                LocalLog.e(TAG, "merge error: ${e.message}\n${e.stackTraceToString()}")
            }
            LocalLog.d(TAG, "taskMergeData: lockOrders exit")
        }.launchIn(scope).also { jobTaskMergeData = it }

        // flowOn applies only to the upstream steps, so the body of onEach runs on the scope's own
        // dispatcher. Requests that arrive while the state is not Idle or LoadFail are dropped.
        PostInitMapNotNullFlow(taskReloadData, this).flowOn(Dispatchers.IO).onEach {
            // The reload runs as its own async child held in jobDoReloadData so cleanup can cancel
            // it; a cancelled reload returns before any toast or state change.
            val success = try {
                jobDoReloadData = scope.async { reloadSucceeded() }
                jobDoReloadData?.await() ?: false
            } catch (e: Throwable) {
                if (e is CancellationException) return@onEach
                LocalLog.e(TAG, "reload error: ${e.message}\n${e.stackTraceToString()}")
                false
            }
            LocalLog.d(TAG, "doReloadData result: $success")
            // Success only moves Loading to LoadSuccess, and doMergeProcessing later turns any
            // non-Idle state back to Idle. On failure a non-Idle state shows LoadFail for 2
            // seconds while this lock is held, so delayNextReload and doMergeNotify wait
            // meanwhile, then returns to Idle.
            lockStateLoad.withLock {
                LocalLog.d(TAG, "taskReloadData onEach: lockStateLoad enter ${_stateLoadData.value}")
                if (success) {
                    postToastEvent(R.string.op_refresh_success)
                    if (_stateLoadData.value == DataLoadState.Loading) {
                        _stateLoadData.value = DataLoadState.LoadSuccess
                    }
                } else {
                    postToastEvent(R.string.op_refresh_failed)
                    if (_stateLoadData.value != DataLoadState.Idle) {
                        _stateLoadData.value = DataLoadState.LoadFail
                        delay(2000)
                        _stateLoadData.value = DataLoadState.Idle
                    }
                    // Only launches; the launched call waits for this lock and then finds Idle, so
                    // the 15-second retry is armed.
                    delayNextReload(15000L)
                }
            }
            LocalLog.d(TAG, "taskReloadData onEach: lockStateLoad exit ${_stateLoadData.value}")
        }.catch { error ->
            LocalLog.w(TAG, "taskReloadData catch: ${error.stackTraceToString()}")
        }.launchIn(scope).also { jobTaskReloadData = it }

        // Each new language list, including the initial null, restarts the order-type language
        // request and cancels the previous one.
        _languageSettings.onEach {
            reloadOrderTypeLanguageSettings()
        }.catch { error ->
            LocalLog.w(TAG, "languageSettings catch: ${error.stackTraceToString()}")
        }.launchIn(scope)

        // Recomputes the translated order-type names whenever the system language changes.
        settings().systemLanguage.onEach {
            updateOrderTypeLanguages()
        }.catch { error ->
            LocalLog.w(TAG, "systemLanguage catch: ${error.stackTraceToString()}")
        }.launchIn(scope)

        _orderTypeLanguageSettings.onEach {
            updateOrderTypeLanguages()
        }.catch { error ->
            LocalLog.w(TAG, "orderTypeLanguageSettings catch: ${error.stackTraceToString()}")
        }.launchIn(scope)

    }

    /**
     * Resets data and load state for a new session while keeping the listeners and scope running.
     */
    override fun cleanup() {
        lastReloadedTime = 0L
        // Assigning null cancels any reload in flight through the setter.
        jobDoReloadData = null

        printRangeFilter.value = null

        // 重置加载状态
        _stateLoadData.value = DataLoadState.Idle

        // 清除已经缓存的订单列表
        _processingOrders.clear()
        _processingOrdersFiltered.clear()
        _historyOrders.clear()
        _historyOrdersFiltered.clear()
        _processingOrdersFromHistory.clear()
        _historyOrdersFromProcessing.clear()
        mergingWhenLoading.clear()

        // Clearing the replay caches keeps a new collector from receiving the previous session's
        // lists.
        processingOrders.resetReplayCache()
        historyOrders.resetReplayCache()
    }

    /**
     * Looks up by orderId in the history display lists first and then in the processing ones,
     * returning the filtered copy shown on screen, not the raw order; null when no list has it. If
     * an order sits in two lists, the history one wins.
     */
    suspend fun queryOrder(orderId: String): KdsOrderBean? {
        val orderBean = lockOrders.withLock {
            "queryOrder: lockOrders enter".let {
                LocalLog.d(TAG, it)
            }
            // 优先从 "历史订单界面" 数据中查找
            _historyOrdersFiltered.firstOrNull {
                it.orderId == orderId
            } ?: _historyOrdersFromProcessing.firstOrNull {
                it.orderId == orderId
            } ?: _processingOrdersFiltered.firstOrNull {
                it.orderId == orderId
            } ?: _processingOrdersFromHistory.firstOrNull {
                it.orderId == orderId
            }
        }
        "queryOrder: lockOrders exit".let {
            LocalLog.d(TAG, it)
        }
        return orderBean
    }

    fun startRefresh() {
        // 列表数据刷新
        refreshOrders()

        reloadLanguageSettings()
    }

    /**
     * 刷新订单列表
     */
    fun refreshOrders() {
        // 没有账户会话
        if (!settings().hasAccountInfo()) {
            return
        }

        // A 1 ms delay makes this an almost immediate reload request, still dropped unless the
        // load state is Idle or LoadFail, and it replaces any pending 15-minute timer.
        delayNextReload(1L)

    }

    /**
     * 下拉加载更多
     */
    fun loadMoreOrders(processing: Boolean): Flow<Result<Int>> {
        // For processing no request is made and a single success of 0 is emitted; for history the
        // next pages are fetched from offsetHistory, which the last history load left at its end.
        return if (processing) {
            flow {
                emit(Result.success(0))
            }
        } else {
            // Failures stay as failures; a loaded page is merged into history as more and
            // success reports 0.
            LoadMoreOrdersMapFlow(reloadHistory().flowOn(Dispatchers.IO), this)
        }
    }

    // 通知界面进行中的订单列表
    fun sendProcessingOrders() {
        // Re-emits only _processingOrdersFiltered, without the orders moved in from history that
        // notifyOrdersChanged() appends.
        scope.launch {
            lockOrders.withLock {
                "sendProcessingOrders: lockOrders enter".let {
                    LocalLog.d(TAG, it)
                }
                notifyOrdersChanged(true, _processingOrdersFiltered)
            }
            "sendProcessingOrders: lockOrders exit".let {
                LocalLog.d(TAG, it)
            }
        }
    }

    // 将推送的订单放入合并队列处理
    fun dispatchOrderPush(order: KdsOrderBean) {
        LocalLog.i(TAG, "dispatchOrderPush: ${order.orderId}#${order.orderNo} readyTime:${order.readyTime}")
        // The log upload is limited to orders whose filterWithTime lies within the last 24 hours;
        // the merge is queued either way.
        if (System.currentTimeMillis() - order.filterWithTime < 24 * 3600 * 1000L) {
            LogReportManger.uploadLog(dispatchOrderLog(order))
        }

        // The emit is launched because it is a suspend call; with DROP_OLDEST it does not wait for
        // the merge collector.
        scope.launch {
            taskMergeData.emit(MergeData.Notify(order))
        }
    }


    /**
     * Reloading the merchant language list also restarts the order-type language request through
     * the _languageSettings listener.
     */
    fun dispatchLanguageChange() {
        reloadLanguageSettings()
    }

    /**
     * 延迟执行重载订单列表
     */
    private fun delayNextReload(interval: Long = Interval_Reload) {
        // The state is read under lockStateLoad and a reload is armed only in Idle or LoadFail; in
        // any other state the call is dropped and an existing timer keeps running. Assigning
        // jobDelayNextReload cancels the previous timer, so the latest accepted interval wins: a
        // pending 15-minute timer followed by refreshOrders becomes a 1 ms one.
        scope.launch {
            lockStateLoad.withLock {
                "delayNextReload: lockStateLoad enter ${_stateLoadData.value}".let {
                    LocalLog.d(TAG, it)
                }

                // 仅在空闲或加载失败时安排重载
                if (_stateLoadData.value == DataLoadState.Idle
                    || _stateLoadData.value == DataLoadState.LoadFail
                ) {
                    jobDelayNextReload = scope.launch {
                        reloadAfterDelay(interval)
                    }
                }
            }
            "delayNextReload: lockStateLoad exit ${_stateLoadData.value}".let {
                LocalLog.d(TAG, it)
            }
        }

    }

    /**
     * 等待 [interval] 毫秒后发出一次重载请求
     */
    private suspend fun reloadAfterDelay(interval: Long) = DelayNextReloadTask(interval, this).run()

    /**
     * 重载订单列表，返回是否成功
     */
    private suspend fun reloadSucceeded(): Boolean = PostInitIsSuccess(this)()

    /**
     * Chooses the merchant language matching the system language, with None treated as English,
     * Chinese mapped to code "zh-hans" and every other language to "en", then looks up a name for
     * each order type. Each call replaces the whole map.
     */
    private suspend fun updateOrderTypeLanguages() {
        lockOrderTypeLanguages.withLock {
            val lan = _orderTypeLanguageSettings.value
            val languageSettings = _languageSettings.value
            val language = settings().systemLanguage.value.run {
                if (this == LanguageCode.None) {
                    LanguageCode.English
                } else this
            }
            val searchLan = languageSettings?.firstOrNull {
                it.code == if (language == LanguageCode.Chinese) {
                    "zh-hans"
                } else {
                    "en"
                }
            }?.id
            val data = mutableMapOf<OrderTypeEnum, String>()
            val tranLanMap = lan?.keyLanguageMap
            // With no matching language id or an empty translation map the loop is skipped and an
            // empty map is published.
            if (!searchLan.isNullOrEmpty() && !tranLanMap.isNullOrEmpty()) {
                OrderTypeEnum.entries.forEach {
                    // The key joins the DINING_STYLE key type, the language id and
                    // OrderServerTypeEnum.typeOf with underscores; for language id L and server
                    // type S it ends in "_L_S". Empty names are skipped.
                    val key = LanguageKeyTypeEnum.DINING_STYLE.type +
                            "_$searchLan" +
                            "_${OrderServerTypeEnum.typeOf(it)}"
                    val name = tranLanMap[key]
                    if (!name.isNullOrEmpty()) {
                        data[it] = name
                    }
                }
            }
            _orderTypeLanguages.value = data
        }
    }

    private suspend fun doMergeData(merge: MergeData) {
        // Flags are cleared, the merge runs, and only the lists it changed are emitted, each as
        // the filtered list followed by the orders moved in from the other list.
        isProcessingUpdated = false
        isHistoryUpdated = false
        when (merge) {
            is MergeData.Processing -> doMergeProcessing(merge)
            is MergeData.History -> doMergeHistory(merge)
            is MergeData.Notify -> doMergeNotify(merge)
        }
        if (isProcessingUpdated) {
            val data = _processingOrdersFiltered + _processingOrdersFromHistory
            notifyOrdersChanged(true, data)
        }
        if (isHistoryUpdated) {
            val data = _historyOrdersFiltered + _historyOrdersFromProcessing
            notifyOrdersChanged(false, data)
        }
    }

    /**
     * The whole raw processing list is replaced and refiltered; _historyOrdersFromProcessing is
     * cleared first because filterOrderWithPrint refills it with finished processing orders during
     * that pass. A null filter result keeps the previous displayed list and sets no processing
     * flag.
     */
    private suspend fun doMergeProcessing(merge: MergeData.Processing) {
        LocalLog.d(TAG, "doMergeProcessing: ${merge.datas.size}" +
                " load state: ${_stateLoadData.value}")
        _historyOrdersFromProcessing.clear()
        _processingOrders.clear()
        _processingOrders += merge.datas
        val filtered = filterOrders(true, _processingOrders)
        if (filtered != null) {
            _processingOrdersFiltered = filtered
            isProcessingUpdated = true
        }
        // Ends a load: any non-Idle state becomes Idle, parked pushes are replayed behind this
        // page, the load time is recorded and the next reload is armed with the default 15-minute
        // delay.
        lockStateLoad.withLock {
            LocalLog.d(TAG, "doMergeProcessing: " +
                    "lockStateLoad enter ${_stateLoadData.value}")
            if (_stateLoadData.value != DataLoadState.Idle) {
                _stateLoadData.value = DataLoadState.Idle
                // Replay the merges queued while loading
                mergingWhenLoading.forEach {
                    // These merges land in taskMergeData behind the current one and run after
                    // lockOrders is released; DROP_OLDEST keeps emit from waiting on this same
                    // collector.
                    taskMergeData.emit(it)
                }
                mergingWhenLoading.clear()
                // 设置下一次加载时间
                lastReloadedTime = System.currentTimeMillis()
                // delayNextReload takes lockStateLoad in its own coroutine after this block
                // releases it, and then finds Idle.
                delayNextReload()
            }
        }
        LocalLog.d(TAG, "doMergeProcessing: " +
                "lockStateLoad exit ${_stateLoadData.value}")
    }

    /**
     * Refilters the entire raw history list, not just the new page.
     */
    private suspend fun doMergeHistory(merge: MergeData.History) {
        LocalLog.d(TAG, "doMergeHistory: ${merge.datas.size}")
        // A first page clears the raw list and the processing orders moved from history; a
        // load-more page is appended to what is there.
        if (!merge.isMore) {
            _processingOrdersFromHistory.clear()
            _historyOrders.clear()
        }
        _historyOrders += merge.datas
        val filtered = filterOrders(false, _historyOrders)
        if (filtered != null) {
            _historyOrdersFiltered = filtered
            isHistoryUpdated = true
        }
    }

    /**
     * Merges one pushed order: while a load runs it is parked for replay; otherwise the raw lists
     * are updated, the order is filtered alone, and the display lists take the result, each change
     * raising the matching update flag.
     */
    private suspend fun doMergeNotify(merge: MergeData.Notify) {
        LocalLog.d(TAG, "doMergeNotify: ${merge.data.orderId} ${_stateLoadData.value}")

        // lock with loadData
        lockStateLoad.lock();

        // The explicit lock and unlock in try/finally tie the park-or-merge decision to the state
        // check and release the lock before the rest of the merge.
        val isIdle = try {
            LocalLog.d(TAG, "doMergeNotify: lockStateLoad enter ${_stateLoadData.value}")

            // Record merge data when loading
            if (_stateLoadData.value != DataLoadState.Idle) {
                mergingWhenLoading.add(merge);
                false
            } else {
                true
            }
        } finally {
            lockStateLoad.unlock()
        }

        LocalLog.d(TAG, "doMergeNotify: lockStateLoad exit ${_stateLoadData.value}")

        // A parked push returns here and is merged later when doMergeProcessing re-emits it.
        if (!isIdle) {
            return
        }

        // Group op states are set on the pushed object itself, so the raw list keeps the same
        // states the filtered copy gets.
        merge.data.let { ordData ->
            ordData.groupOpStates = KdsGroupOpState.listFrom(ordData.kdsGroupOpStates);

            ordData.currentOpState = if (tGroupId.isNullOrEmpty()) {
                KdsGroupOpState.from(ordData)
            } else {
                ordData.groupOpStates?.find { opState -> tGroupId == opState.groupId }
                    ?: KdsGroupOpState()
            }

            // removed or canceled or processed: to history orders
            val isProcessing = !(ordData.isDeleted == 1
                    || ordData.status == OrderStatusEnum.CANCELED.status
                    || ordData.localKdsState == KdsStateEnum.PROCESSED.code)

            var index = -1;
            if (isProcessing) {
                // Merge into processing orders
                index = _processingOrders.indexOfFirst { it.orderId == ordData.orderId }
                // A stored order is replaced only when the push has a strictly newer kdsUpdateTime
                // or terminalUpdatedAt; an equal or older push leaves it, but the filtering below
                // still runs on the pushed order.
                if (index < 0) {
                    _processingOrders.add(ordData);
                } else if (ordData.kdsUpdateTime > _processingOrders[index].kdsUpdateTime
                    || ordData.terminalUpdatedAt > _processingOrders[index].terminalUpdatedAt
                ) {
                    _processingOrders[index] = ordData;
                }

                // remove processing orders by expire
                _processingOrders.removeIf { ordF -> System.currentTimeMillis() - ordF.filterWithTime >= 86400000L; }

                // remove history orders by orderId or expire
                _historyOrders.removeIf { ordH ->
                    ordH.orderId == ordData.orderId || System.currentTimeMillis() - ordH.filterWithTime >= 86400000L
                };
            } else {
                // Merge into history orders
                index = _historyOrders.indexOfFirst { it.orderId == ordData.orderId }
                // Same newer-timestamp rule for the raw history list; each branch then drops the
                // order's id from the other raw list and prunes entries whose filterWithTime is
                // 86400000 ms (24 hours) or more in the past.
                if (index < 0) {
                    _historyOrders.add(ordData);
                } else if (ordData.kdsUpdateTime > _historyOrders[index].kdsUpdateTime
                    || ordData.terminalUpdatedAt > _historyOrders[index].terminalUpdatedAt
                ) {
                    _historyOrders[index] = ordData;
                }

                // remove processing orders by orderId or expire
                _processingOrders.removeIf { ordF ->
                    ordF.orderId == ordData.orderId || System.currentTimeMillis() - ordF.filterWithTime >= 86400000L;
                }

                // remove history orders by expire
                _historyOrders.removeIf { ordH -> System.currentTimeMillis() - ordH.filterWithTime >= 86400000L; };
            }

            // Called with isFromOrders false, so an incomplete or invalid scheme throws here
            // instead of returning null; the catch only prunes expired entries from the four
            // display lists and then stops.
            val ord = try {
                filterOrderWithPrint(ordData, isProcessing, false)
            } catch (t: Throwable) {
                LocalLog.w(
                    TAG,
                    "doMergeNotify filter failed[${ordData.orderId}#${ordData.orderNo}]: ${t.stackTraceToString()}"
                )

                // remove filtered incoming orders: by expire
                if (_processingOrdersFiltered.removeIf { ordF -> System.currentTimeMillis() - ordF.filterWithTime >= 86400000L; }) {
                    isProcessingUpdated = true;
                }

                // remove filtered incoming orders: by expire
                if (_processingOrdersFromHistory.removeIf { ordF -> System.currentTimeMillis() - ordF.filterWithTime >= 86400000L; }) {
                    isProcessingUpdated = true;
                }

                // remove filtered history filtered: by expire
                if (_historyOrdersFiltered.removeIf { ordH -> System.currentTimeMillis() - ordH.filterWithTime >= 86400000L }) {
                    isHistoryUpdated = true;
                }

                // remove filtered history orders: by expire
                if (_historyOrdersFromProcessing.removeIf { ordH -> System.currentTimeMillis() - ordH.filterWithTime >= 86400000L }) {
                    isHistoryUpdated = true;
                }
                return
            }

            // update when changed， expire 24hours filter
            if (ord != null && System.currentTimeMillis() - ordData.filterWithTime < 86400000L) {
                // The copy keeps the pushed order's deleted, status and local state values, so
                // this split matches isProcessing above; finished orders go to the history display
                // list.
                if (ord.isDeleted == 1
                    || ord.status == OrderStatusEnum.CANCELED.status
                    || ord.localKdsState == KdsStateEnum.PROCESSED.code
                ) {
                    index = -1;
                    // Linear search by orderId; an empty list gives the empty range 0..-1 and
                    // leaves index at -1.
                    for (i in 0.._historyOrdersFiltered.size - 1) {
                        if (_historyOrdersFiltered[i].orderId == ord.orderId) {
                            index = i; break
                        }
                    }

                    // No found then add
                    if (index < 0) {
                        // A new finished order is appended, so the history display list keeps
                        // arrival order.
                        _historyOrdersFiltered.add(ord);
                        isHistoryUpdated = true;
                    } else {
                        // Found in history
                        if (ord.kdsUpdateTime > _historyOrdersFiltered[index].kdsUpdateTime
                            || ord.terminalUpdatedAt > _historyOrdersFiltered[index].terminalUpdatedAt
                        ) {
                            _historyOrdersFiltered[index] = ord;
                            isHistoryUpdated = true;
                        }
                    }

                    // Removing the id from the processing side keeps the order from showing in
                    // both lists.
                    if (_processingOrdersFiltered.removeIf { ordF -> ordF.orderId == ordData.orderId || System.currentTimeMillis() - ordF.filterWithTime >= 86400000L; }) {
                        isProcessingUpdated = true;
                    }

                    if (_processingOrdersFromHistory.removeIf { ordF -> ordF.orderId == ordData.orderId || System.currentTimeMillis() - ordF.filterWithTime >= 86400000L; }) {
                        isProcessingUpdated = true;
                    }

                    if (_historyOrdersFromProcessing.removeIf { ordH -> ordH.orderId == ordData.orderId || System.currentTimeMillis() - ordH.filterWithTime >= 86400000L; }) {
                        isHistoryUpdated = true;
                    }

                    // remove filtered history orders only by expire, as it is newly added previously
                    if (_historyOrdersFiltered.removeIf { ordH -> System.currentTimeMillis() - ordH.filterWithTime >= 86400000L; }) {
                        isHistoryUpdated = true;
                    }
                } else {
                    // Unfinished orders go to the processing display list with the same
                    // insert-or-replace-if-newer rule, and their id is then removed from the
                    // cross-moved lists and the history display list.
                    index = -1;
                    for (i in 0.._processingOrdersFiltered.size - 1) {
                        if (_processingOrdersFiltered[i].orderId == ord.orderId) {
                            index = i; break
                        }
                    }

                    // No found in incoming then add
                    if (index < 0) {
                        // A new unfinished order is appended at the end of the processing display
                        // list.
                        _processingOrdersFiltered.add(ord);
                        isProcessingUpdated = true;
                    } else {
                        // Found in incoming
                        if (ord.kdsUpdateTime > _processingOrdersFiltered[index].kdsUpdateTime
                            || ord.terminalUpdatedAt > _processingOrdersFiltered[index].terminalUpdatedAt
                        ) {
                            _processingOrdersFiltered[index] = ord;
                            isProcessingUpdated = true;
                        }
                    }

                    // remove filtered incoming orders, only by expire, as it is newly added previously
                    if (_processingOrdersFiltered.removeIf { ordF -> System.currentTimeMillis() - ordF.filterWithTime >= 86400000L; }) {
                        isProcessingUpdated = true;
                    }

                    // remove filtered incoming orders: by orderId or expire
                    if (_processingOrdersFromHistory.removeIf { ordF -> ordF.orderId == ord.orderId || System.currentTimeMillis() - ordF.filterWithTime >= 86400000L; }) {
                        isProcessingUpdated = true;
                    }

                    // remove filtered history filtered:  by orderId or expire
                    if (_historyOrdersFromProcessing.removeIf { ordH -> ordH.orderId == ord.orderId || System.currentTimeMillis() - ordH.filterWithTime >= 86400000L; }) {
                        isHistoryUpdated = true;
                    }

                    // remove filtered history orders: by orderId or expire
                    if (_historyOrdersFiltered.removeIf { ordH -> ordH.orderId == ord.orderId || System.currentTimeMillis() - ordH.filterWithTime >= 86400000L; }) {
                        isHistoryUpdated = true;
                    }
                }

            } else {
                //被过滤或更新时间超过24小时的订单，会不显示
                // ord can't show
                LocalLog.i(
                    TAG,
                    "filtered not show: ${ordData.orderId}#${ordData.orderNo} ${ordData.readyTime} isProcessing: ${isProcessing}"
                );

                // remove filtered incoming orders: by orderId or expire
                if (_processingOrdersFiltered.removeIf { ordF -> ordF.orderId == ordData.orderId || System.currentTimeMillis() - ordF.filterWithTime >= 86400000L; }) {
                    // This branch also runs when filterOrderWithPrint moved the order across lists
                    // and returned null. The id matches on the two cross-moved lists below apply
                    // only while the matching flag is still false, so an entry just placed there
                    // for this order survives; for example, a processing push whose items are all
                    // done stays in _historyOrdersFromProcessing with isHistoryUpdated set, and
                    // only its processing entries are removed.
                    isProcessingUpdated = true;
                }

                // remove filtered incoming orders: by orderId or expire
                if (_processingOrdersFromHistory.removeIf { ordF -> (!isProcessingUpdated && ordF.orderId == ordData.orderId) || System.currentTimeMillis() - ordF.filterWithTime >= 86400000L; }) {
                    isProcessingUpdated = true;
                }

                // remove filtered history filtered: by orderId or expire
                if (_historyOrdersFromProcessing.removeIf { ordH -> (!isHistoryUpdated && ordH.orderId == ordData.orderId) || System.currentTimeMillis() - ordH.filterWithTime >= 86400000L }) {
                    isHistoryUpdated = true;
                }

                // remove filtered history orders: by orderId or expire
                if (_historyOrdersFiltered.removeIf { ordH -> ordH.orderId == ordData.orderId || System.currentTimeMillis() - ordH.filterWithTime >= 86400000L }) {
                    isHistoryUpdated = true;
                }
            }
        }
    }

    /**
     * Resets both paging offsets and loads both lists concurrently; in range mode a changed scheme
     * id starts a range-filter reload without waiting for it. Results are emitted history first,
     * so the processing merge that ends the load and replays parked pushes comes last. A failure
     * caused by CancellationException does not count, so such a run still returns true.
     */
    suspend fun doReloadData(): Boolean {
        offsetProcessing = 0
        offsetHistory = 0
        if (tUseRange && printRangeFilter.value?.schemeIds != settings().filterPrinterSchemeId.value) {
            reloadPrintRangeFilter()
        }
        val result = awaitAll(
            scope.async {
                reloadProcessingResult()
            },
            scope.async {
                reloadHistoryResult()
            },
        )
        val processing = result[0]
        val history = result[1]
        var hasFailure = false
        if (processing.isSuccess) {
            _historyOrdersFromProcessing.clear()
        }
        if (!history.isSuccess) {
            // For example, a history flow that closed without sending leaves its initial Canceled
            // failure: no History merge is emitted and hasFailure stays false.
            hasFailure = hasFailure || (history.exceptionOrNull() !is CancellationException)
        } else {
            _processingOrdersFromHistory.clear()
            history.getOrNull()?.let {
                taskMergeData.emit(
                    MergeData.History(
                        it,
                    )
                )
            }
        }
        if (!processing.isSuccess) {
            hasFailure = hasFailure || (processing.exceptionOrNull() !is CancellationException)
        } else {
            processing.getOrNull()?.let {
                taskMergeData.emit(
                    MergeData.Processing(
                        it,
                    )
                )
            }
        }
        return !hasFailure
    }

    /**
     * Collects the page flow, which sends at most one result before closing, and keeps the last
     * value; successes log at debug level, failures at info.
     */
    private suspend fun reloadProcessingResult(): Result<List<KdsOrderBean>> {
        // Starts as a cancellation failure so a flow that ends without a value reads as cancelled,
        // which doReloadData does not count as an error.
        var result: Result<List<KdsOrderBean>> = Result.failure(CancellationException("Canceled"))
        reloadProcessing().collectLatest {
            result = it
        }
        val exception = result.exceptionOrNull()
        if (result.isSuccess) {
            LocalLog.d(TAG, "reloadProcessing result: ${result.isSuccess} error: ${exception?.stackTraceToString()}")
        } else {
            LocalLog.i(TAG, "reloadProcessing result: ${result.isSuccess} error: ${exception?.stackTraceToString()}")
        }
        return result
    }

    /**
     * Same collection for the history pages.
     */
    private suspend fun reloadHistoryResult(): Result<List<KdsOrderBean>> {
        var result: Result<List<KdsOrderBean>> = Result.failure(CancellationException("Canceled"))
        reloadHistory().collectLatest {
            result = it
        }
        val exception = result.exceptionOrNull()
        if (result.isSuccess) {
            LocalLog.d(TAG, "reloadHistory result: ${result.isSuccess} error: ${exception?.stackTraceToString()}")
        } else {
            LocalLog.i(TAG, "reloadHistory result: ${result.isSuccess} error: ${exception?.stackTraceToString()}")
        }
        return result
    }

    /**
     * Retries every 5 seconds until the request succeeds, each retry a new job that replaces this
     * one. A success, including null when no scheme id is set, is stored and the scheme snapshot
     * refreshed.
     */
    private fun reloadPrintRangeFilter() {
        jobLoadPrintRangeFilter = scope.launch {
            val result = requestPrintRangeFilter()
            if (result.isFailure) {
                val exception = result.exceptionOrNull()
                LocalLog.w(TAG, "reloadPrintRangeFilter failed: ${exception?.stackTraceToString()}")
                // retry after a short pause until the filter is loaded
                delay(5000)
                return@launch reloadPrintRangeFilter()
            }
            printRangeFilter.value = result.getOrNull()
            onPrintSchemeUpdated()
        }
    }

    /**
     * With no configured scheme id it succeeds with null at once, without a request; otherwise it
     * suspends until the callback resumes the continuation.
     */
    private suspend fun requestPrintRangeFilter(): Result<KdsPrintRangeFilter?> {
        val schemeId = settings().filterPrinterSchemeId.value ?: return Result.success(null)
        return suspendCancellableCoroutine { continuation ->
            network().getMerchantKitchenPrintRanges(
                schemeId, OrderControllerRequestPrintRangeFilterCallback(continuation)
            )
        }
    }

    // Loads the language settings in the background, retrying after a delay until a request succeeds.
    private fun reloadLanguageSettings() {
        jobLoadLanguageSettings = scope.launch {
            val codeState = requestLanguageSettings()
            // Drops the result when a newer call cancelled this job while the request was running.
            if (!isActive) {
                return@launch
            }
            if (!codeState.isFailure) {
                _languageSettings.value = codeState.getOrNull()
                // Clearing the handle cancels this job through the setter; the result is already
                // stored and the job returns next.
                jobLoadLanguageSettings = null
                return@launch
            }

            LocalLog.w(TAG, "reloadLanguageSettings failed: ${codeState.exceptionOrNull()?.stackTraceToString()}")

            delay(DELAY_TIME_EACH_CALL_API)

            // Not stack recursion: the call launches a fresh job, and the setter cancels this one,
            // which ends here.
            reloadLanguageSettings()
        }
    }

    /**
     * An error, a missing response or a failed response code becomes a failure.
     */
    private suspend fun requestLanguageSettings(): Result<List<MerchantLanguageSettingEntity>> =
        suspendCancellableCoroutine { continuation ->
            network().getMerchantLanguageSettings(OrderControllerRequestLanguageSettingsCallback(continuation))
        }


    // Loads the order type language settings in the background, retrying after a delay until a request succeeds.
    private fun reloadOrderTypeLanguageSettings() {
        jobLoadOrderTypeLanguageSettings = scope.launch {
            val codeState = requestOrderTypeLanguageSettings()
            // Same stale-result guard as in reloadLanguageSettings.
            if (!isActive) {
                return@launch
            }
            if (!codeState.isFailure) {
                _orderTypeLanguageSettings.value = codeState.getOrNull()
                jobLoadOrderTypeLanguageSettings = null
                return@launch
            }

            LocalLog.w(TAG, "reloadOrderTypeLanguageSettings failed: ${codeState.exceptionOrNull()?.stackTraceToString()}")

            delay(DELAY_TIME_EACH_CALL_API)

            reloadOrderTypeLanguageSettings()
        }
    }

    /**
     * Sends the ids of every merchant language setting; with a null or empty list it fails at once
     * without a request, which makes reloadOrderTypeLanguageSettings retry every
     * DELAY_TIME_EACH_CALL_API.
     */
    private suspend fun requestOrderTypeLanguageSettings(): Result<LanguageDetailVO> =
        _languageSettings
            .value
            ?.map { it.id }
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                suspendCancellableCoroutine { continuation ->
                    network().getMerchantOrderTypeLanguageSettings(it, OrderControllerRequestOrderTypeLanguageSettingsCallback(continuation))
                }
            } ?: Result.failure(Exception("No language settings"))


    // region biz operations
    private fun reloadProcessing(): Flow<Result<List<KdsOrderBean>>> = callbackFlow {
        // Fetches all processing pages for the configured scheme and every order type, then sends
        // one Result with the full list, or the first failure with a refresh-failed toast, and
        // closes.
        var limit = Load_Page_Limit
        val finalOrders = mutableListOf<KdsOrderBean>()
        val types = OrderTypeEnum.entries
        val schemeId = settings().filterPrinterSchemeId.value
        // Tags the log uploads of every page in this one reload so they can be grouped.
        val requestSession = UUID.randomUUID().toString()

        fun onResponse(protocol: ResponseProtocol<*>?, error: Throwable?) {
            // Responses that arrive after the collector cancelled are ignored.
            if (!isActive) return

            if (error != null) {
                postToastEvent(R.string.op_refresh_failed)
                trySend(Result.failure(error))
                close()
                return
            }
            if (protocol == null || !protocol.isSuccess || protocol.data == null) {
                postToastEvent(R.string.op_refresh_failed)
                trySend(Result.failure(Exception("failed: ${protocol?.code}")))
                close()
                return
            }

            // The cast throws ClassCastException when data is not a KdsOrderBeanList.
            val kdsOrderBeanList = protocol.data as KdsOrderBeanList
            limit = kdsOrderBeanList.limit

            finalOrders.addAll(kdsOrderBeanList.orders)
            LogReportManger.uploadLog(refreshOrdersLog(requestSession, "processing", kdsOrderBeanList.orders))

            // The offset becomes the count collected so far, so the next page starts right after
            // it.
            offsetProcessing = finalOrders.size
            // A page shorter than limit is the last one. With limit 20 and pages of 20, 20 and 7
            // orders, requests go out at offsets 0, 20 and 40 and 47 orders are sent; a full last
            // page costs one more request, and only a shorter reply, such as an empty one, ends
            // paging.
            if (kdsOrderBeanList.orders.size < limit) {
                if (isActive) {
                    LocalLog.d(TAG, "loaded processing: ${finalOrders.joinToString(separator = ", ") { "${it.orderId}#${it.orderNo}" }}")
                    trySend(Result.success(finalOrders))
                }
                close()
                return
            }
            // request the next page
            network().requestListProcessing(schemeId, offsetProcessing, limit, types, ::onResponse)
        }

        // start to request
        network().requestListProcessing(schemeId, offsetProcessing, limit, types, ::onResponse)

        // Keeps the flow open until onResponse closes it or the collector cancels; the empty block
        // does nothing on close.
        awaitClose { }
    }

    /**
     * Same paging as reloadProcessing but without toasts, and the offset advances from its current
     * value, so it starts at 0 only after doReloadData resets it.
     */
    private fun reloadHistory(): Flow<Result<List<KdsOrderBean>>> = callbackFlow {
        var limit = Load_Page_Limit
        val finalOrders = mutableListOf<KdsOrderBean>()
        val types = OrderTypeEnum.entries
        val schemeId = settings().filterPrinterSchemeId.value
        val requestSession = UUID.randomUUID().toString()

        fun onResponse(protocol: ResponseProtocol<*>?, error: Throwable?) {
            if (!isActive) return
            if (error != null) {
                trySend(Result.failure(error))
                close()
                return
            }
            if (protocol == null || !protocol.isSuccess || protocol.data == null) {
                trySend(Result.failure(Exception("response failed: ${protocol?.code}")))
                close()
                return
            }

            val kdsOrderBeanList = protocol.data as KdsOrderBeanList
            limit = kdsOrderBeanList.limit

            finalOrders.addAll(kdsOrderBeanList.orders)

            LogReportManger.uploadLog(refreshOrdersLog(requestSession, "history", kdsOrderBeanList.orders))

            // For example, a load-more call after a reload that ended at 45 history orders asks
            // for offset 45.
            offsetHistory += kdsOrderBeanList.orders.size
            if (kdsOrderBeanList.orders.size < limit) {
                if (isActive) {
                    LocalLog.d(TAG, "loaded history: ${finalOrders.joinToString(separator = ", ") { "${it.orderId}#${it.orderNo}" }}")
                    trySend(Result.success(finalOrders))
                }
                close()
                return
            }
            // request the next page
            network().requestListHistory(schemeId, offsetHistory, limit, types, ::onResponse)
        }

        // start to request
        network().requestListHistory(schemeId, offsetHistory, limit, types, ::onResponse)

        // As in reloadProcessing, the producer stays open until a response closes it or the
        // collector cancels.
        awaitClose { }
    }
    // endregion biz op

    private suspend fun onPrintSchemeUpdated() {
        LocalLog.i(
            TAG,
            "onPrintSchemeUpdated: ${printers().currentPrinter.value?.id} ${printRangeFilter.value?.schemeIds}"
        )

        // Settings, printer and range filter are snapshotted under lockOrders so no filter pass
        // sees a half-updated set.
        lockOrders.withLock {
            LocalLog.d(TAG, "onPrintSchemeUpdated: lockOrders enter")
            tSettingSchemeId = settings().filterPrinterSchemeId.value
            tPrinter = printers().currentPrinter.value
            tFilter = printRangeFilter.value

            tUseRange = tPrinter?.mealSpecIds?.firstOrNull() == "range"
            // For example, printer id P with setting scheme P is valid in plain mode, while range
            // mode also needs the filter's schemeIds to be P; a null printer makes it false.
            tHasValidFilter =
                (tPrinter?.run { tSettingSchemeId == id && if (tUseRange) tFilter?.schemeIds == id else true }
                    ?: false)

            if (tHasValidFilter) {
                // Range mode filters items only when the range list is non-empty; plain mode does
                // whenever the printer has a mealSpecIds list.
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

            // Orders are refiltered now only after a first load and while no load is running;
            // otherwise the next processing merge applies the new scheme.
            if (lastReloadedTime != 0L && stateLoadData.value == DataLoadState.Idle) {
                reFilterOrders()
            }
        }

        // Clearing the handle cancels any range-filter load or retry loop still running, such as
        // one left by an earlier range printer; when this runs inside that job it cancels the job
        // as it finishes.
        jobLoadPrintRangeFilter = null
        LocalLog.d(TAG, "onPrintSchemeUpdated: lockOrders exit")
    }

    /**
     * Refilters both lists at once, so a group change takes effect without waiting for a reload.
     */
    private suspend fun onDeviceOpGroupIdChanged(groupId: String?) {
        lockOrders.withLock {
            LocalLog.d(TAG, "onDeviceOpGroupIdChanged: lockOrders enter")
            // The group update time is read together with the id so the unchanged-order check in
            // filterOrderWithPrint uses matching values.
            tGroupUpdateTime = settings().deviceOpGroupUpdateTime.value
            tGroupId = groupId
            reFilterOrders()
        }
        LocalLog.d(TAG, "onDeviceOpGroupIdChanged: lockOrders exit")
    }


    //region 筛选订单

    private suspend fun reFilterOrders() {
        // The cross-moved lists are cleared first because the filter passes below refill them.
        _historyOrdersFromProcessing.clear()
        _processingOrdersFromHistory.clear()

        // A null result, when the scheme is incomplete or invalid, empties the displayed list
        // instead of keeping orders filtered for an earlier scheme.
        _processingOrdersFiltered = filterOrders(true, _processingOrders) ?: mutableListOf()
        _historyOrdersFiltered = filterOrders(false, _historyOrders) ?: mutableListOf()

        notifyOrdersChanged()
    }


    private suspend fun filterOrders(
        isProcessing: Boolean, orderList: List<KdsOrderBean>
    ): MutableList<KdsOrderBean>? {

        // Returns null without touching the list when the scheme id, printer or range filter is
        // missing or the snapshot is invalid, and also when any exception is thrown during the
        // pass; doMergeProcessing and doMergeHistory then keep the old list, reFilterOrders
        // empties it.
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

        // Items are filtered with isFromOrders true because the checks above already ran.
        return try {
            val filterList = mutableListOf<KdsOrderBean>()
            // Orders the filter drops or moves across lists are left out of the result.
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

    // 根据设置的检测 order 中是否包含打印机商品，并将包含的商品打印机对应的商品过滤
    private fun filterOrderWithPrint(
        order: KdsOrderBean, // 订单
        processing: Boolean, // 是否处理中
        isFromOrders: Boolean // 是否来自 orders，非选择分组时，已过滤
    ): KdsOrderBean? {
        // isFromOrders=true: 来自 orders，表示已经过滤
        if (!isFromOrders) {
            // Single-order calls from doMergeNotify check the scheme here and throw
            // IllegalStateException when it is unusable, where filterOrders would return null.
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
        // Copies carry isFiltered = true, so a copy passed back in is dropped, as is an order with
        // no items.
        return if (order.isFiltered || order.items.isEmpty()) {
            LocalLog.i(
                TAG,
                "filtered out order with no items: ${order.orderId}#${order.orderNo} isFiltered: ${order.isFiltered}"
            )
            null
        } else {
            // The copy is changed below and held in the shared field that checkContainsItem and
            // checkContainsItemAttr read, so those helpers only work inside this pass.
            tCopiedOrder = order.copy(isFiltered = true) //需要过滤所以需要复制对象
            // Starts at the order's creation time and is raised to the newest creation time among
            // items with saveStatus 0, before item filtering; an order created at 100 with items
            // at 90 and 150 gives 150.
            var terminalUpdateTime = tCopiedOrder.terminalCreatedAt
            tCopiedOrder.groupOpStates = KdsGroupOpState.listFrom(tCopiedOrder.kdsGroupOpStates)
            // With no group the op state comes from the object itself; with a group, from that
            // group's entry, or a default KdsGroupOpState when it has none. Items and attributes
            // below follow the same rule.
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
                        // Attribute filtering runs before the item check, so checkContainsItem
                        // sees only the attributes in range.
                        if (tShouldFilterAttr) {
                            checkContainsItemAttr()
                        } else {
                            tCopiedAttr
                        }
                    }.toMutableList()
                    // 判断分组和范围
                    checkContainsItem()?.let {
                        // Applies to items kept only for their attributes, which checkContainsItem
                        // marks with empty printSchemeIds. The item is done only when every kept
                        // attribute is PROCESSED with processed quantity of at least num times the
                        // item quantity, or times 1 for weighted items; quantity 2 and num 1 need
                        // 2. Done items get their full quantity as processed, others -1.0, and the
                        // item time becomes the newest attribute time; attrs is non-empty here, so
                        // maxOf does not throw.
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
            // Orders left with no items are dropped.
            if (tCopiedOrder.items.isEmpty()) {
                LocalLog.i(
                    TAG,
                    "filtered out order: ${tCopiedOrder.orderId}#${tCopiedOrder.orderNo}"
                )
                null
            } else {
                // 全部分组取消后，不显示没有修改过的订单
                if (!tGroupId.isNullOrEmpty()) {
                    // With a group set, an order with no ready time and no item created after the
                    // group's update time is hidden; a group updated at 200 with the newest item
                    // at 150 hides it.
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
                    // Reached when the order counts as finished: no item is both countable (not
                    // deleted, dishType not 1) and unfinished, meaning not PROCESSED, processed
                    // below its quantity, or with an attribute short by the rule above;
                    // all-deleted items also count as finished. In the processing pass it is
                    // marked PROCESSED, timed by its newest item, put or replaced in
                    // _historyOrdersFromProcessing and not returned; in the history pass it is
                    // returned as is.
                    if (processing) {
                        // 全部取消分组时，处理中的有商品已完成的转成已完成
                        tCopiedOrder.localKdsState = KdsStateEnum.PROCESSED.code
                        tCopiedOrder.kdsUpdateTime = tCopiedOrder.items.maxOf { it.kdsUpdateTime }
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
                        return null
                    }
                } else if (!processing && tCopiedOrder.status != OrderStatusEnum.CANCELED.status) {
                    // 存在未完成的商品时，已完成的订单转回处理中
                    tCopiedOrder.localKdsState = KdsStateEnum.PROCESSING.code
                    // Reached for an unfinished, non-cancelled order in the history pass: it moves
                    // to _processingOrdersFromHistory marked PROCESSING and is not returned.
                    // Cancelled history orders stay in history, and unfinished processing orders
                    // are returned.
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

    /**
     * 过滤当前属性
     * 返回null意味着这个属性不在打印范围内
     */
    private fun checkContainsItemAttr(): KdsOrderItemAttrBean? {
        // Attributes whose tagType is not 0 are kept without checks. In range mode an attribute is
        // kept when a range matches the item's goods and sku ids and lists its attrId as an
        // option; otherwise it is kept unless the printer's materialIds exist and omit it. tFilter
        // is non-null in range mode because both filter entry points stop when it is missing.
        if (!tShouldFilterAttr) {
            return tCopiedAttr
        }

        if (tCopiedAttr.tagType != 0) return tCopiedAttr

        if (tUseRange) {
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
        // In range mode an item is kept with the filter's comma-separated schemeIds ("A,B" gives A
        // and B) when a range matches its goods and sku and lists its sku as a spec. An unmatched
        // item, or in plain mode an item whose sku is not in mealSpecIds, loses its tagType 1
        // attributes and survives only when attribute filtering is on and attributes remain,
        // marked with empty printSchemeIds; matched plain-mode items get the printer's id.
        if (!tShouldFilterMeal) {
            return tCopiedItem
        }
        if (tUseRange) {
            tFilter!!.ranges.forEach { range ->
                if (range.mealId.toString() == tCopiedItem.goodsId &&
                    range.mealSpecId.toString() == tCopiedItem.skuId
                ) {
                    if (range.items.any { it.specId.toString() == tCopiedItem.skuId }) {
                        tCopiedItem.printSchemeIds = tFilter!!.schemeIds.split(",")
                        return tCopiedItem
                    }
                }
            }
            if (tShouldFilterAttr) {
                tCopiedItem.attrs.removeIf { it.tagType == 1 }
            }
            if (!tShouldFilterAttr || tCopiedItem.attrs.isEmpty()) {
                return null
            }
            tCopiedItem.printSchemeIds = emptyList()
            return tCopiedItem
        } else {
            // A null mealSpecIds makes the comparison false, so every item is treated as matched.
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

    /**
     * Emits both display lists, each as the filtered list followed by the orders moved in from the
     * other list.
     */
    private suspend fun notifyOrdersChanged() {
        val processingOrders = _processingOrdersFiltered + _processingOrdersFromHistory
        notifyOrdersChanged(true, processingOrders)
        val historyOrders = _historyOrdersFiltered + _historyOrdersFromProcessing
        notifyOrdersChanged(false, historyOrders)
    }

    /**
     * Without a current printer nothing is emitted and collectors keep the last list. Orders pass
     * when they have items, their type is among the selected filterOrderTypes, and the printer's
     * dingStyleTypes, when set, includes it; an empty type selection emits an empty list.
     */
    private suspend fun notifyOrdersChanged(processing: Boolean, orders: List<KdsOrderBean>) {
        val printer = printers().currentPrinter.value
        if (printer == null) {
            LocalLog.d(TAG, "onChanged: printer not found")
            return
        }

        // Selected order types as raw type values, compared with each order's type.
        val types = settings().filterOrderTypes.value
            .map { it.type }
        val dingStyleTypes = printer.dingStyleTypes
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

    // <editor-fold desc="Constants and parameters"> -----------------------------------------------------------------------------------

    companion object {
        /**
         * 24 hours in milliseconds (24 × 3600 × 1000), the same window the expiry checks in this
         * class write out as literals.
         */
        const val orderTimeLimited = 86400000L

        /**
         * Pause before each retry of the language and order-type language requests.
         */
        private const val DELAY_TIME_EACH_CALL_API = 5000L
    }

}
