package com.telletro.kds.global.order

import com.evrivex.clientlib.entity.MerchantLanguageSettingEntity
import com.evrivex.clientlib.entity.PrintSchemeEntity
import com.evrivex.clientlib.enums.OrderTypeEnum
import com.telletro.kds.data.constants.DataLoadState
import com.telletro.kds.data.entity.KdsPrintRangeFilter
import com.telletro.kds.data.entity.LanguageDetailVO
import com.telletro.kds.global.common.bean.KdsOrderBean
import com.telletro.kds.global.common.bean.KdsOrderItemAttrBean
import com.telletro.kds.global.common.bean.KdsOrderItemBean
import com.telletro.kds.global.instance.AccountContext
import com.telletro.kds.global.instance.AccountInstance
import com.telletro.kds.util.log.LocalLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex

class OrderController(override val accountInstance: AccountInstance) : AccountContext {

    // <editor-fold desc="Class fields"> ----------------------------------------------------------------------------------------------------

    private val Interval_Reload: Long = 15 * 60 * 1000L // 15 minutes

    private val Load_Page_Limit = 20

    override val TAG: String by lazy { "OrderController" }

    private val scope: CoroutineScope by lazy {
        // SupervisorJob keeps one failed child from cancelling the scope and its other children.
        // The handler only logs uncaught failures. A failure inside async, such as the reload
        // Deferred, stays in the Deferred and never reaches this handler.
        CoroutineScope(Dispatchers.IO + SupervisorJob() + CoroutineExceptionHandler { _, throwable ->
            LocalLog.i(TAG, "coroutine exception: $throwable")
        })
    }

    /**
     * Mutex is not reentrant: a coroutine that already holds it and locks it again suspends
     * forever.
     */
    private val lockOrders: Mutex = Mutex()
    private val _processingOrders: MutableList<KdsOrderBean> = mutableListOf()
    private val _historyOrders: MutableList<KdsOrderBean> = mutableListOf()

    private val _processingOrdersFromHistory: MutableList<KdsOrderBean> = mutableListOf()

    private var _processingOrdersFiltered: List<KdsOrderBean> = mutableListOf()
        set(value) {
            field = value
            // Every assignment is logged, and an empty list logs an empty string.
            LocalLog.i(TAG, "filtered processing orders: ${field.joinToString { "${it.orderId}#${it.orderNo}" }}")
        }

    private val _historyOrdersFromProcessing: MutableList<KdsOrderBean> = mutableListOf()

    private var _historyOrdersFiltered: List<KdsOrderBean> = mutableListOf()
        set(value) {
            field = value
            LocalLog.i(TAG, "filtered history orders: ${field.joinToString { "${it.orderId}#${it.orderNo}" }}")
        }

    val processingOrders: MutableSharedFlow<List<KdsOrderBean>> by lazy {
        // With replay of 1, a new collector gets the latest list at once. DROP_OLDEST means emit
        // never suspends, so a slow collector may skip intermediate lists.
        MutableSharedFlow(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    }

    val historyOrders: MutableSharedFlow<List<KdsOrderBean>> by lazy {
        MutableSharedFlow(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    }

    private val lockStateLoad: Mutex = Mutex()
    private val _stateLoadData: MutableStateFlow<DataLoadState> = MutableStateFlow(DataLoadState.Idle)
    val stateLoadData: StateFlow<DataLoadState> = _stateLoadData

    private val _languageSettings: MutableStateFlow<List<MerchantLanguageSettingEntity>?> = MutableStateFlow(null)
    val languageSettings: StateFlow<List<MerchantLanguageSettingEntity>?> = _languageSettings

    private val _orderTypeLanguageSettings: MutableStateFlow<LanguageDetailVO?> = MutableStateFlow(null)
    val orderTypeLanguageSettings: StateFlow<LanguageDetailVO?> = _orderTypeLanguageSettings

    var lastReloadedTime: Long = 0L
        private set

    /**
     * Reading any of these before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var tCopiedOrder: KdsOrderBean
    lateinit var tCopiedItem: KdsOrderItemBean
    lateinit var tCopiedAttr: KdsOrderItemAttrBean

    private var tFilter: KdsPrintRangeFilter? = null
    private var tSettingSchemeId: String? = null
    private var tHasValidFilter = false
    private var tGroupId: String? = null
    private var tGroupUpdateTime: Long = 0L
    private var tShouldFilterMeal = false
    private var tShouldFilterAttr = false

    private var tUseRange = false
    private var tPrinter: PrintSchemeEntity? = null

    private val printRangeFilter: MutableStateFlow<KdsPrintRangeFilter?> = MutableStateFlow(null)

    private var isProcessingUpdated: Boolean = false
    private var isHistoryUpdated: Boolean = false

    private var offsetProcessing: Int = 0
    private var offsetHistory: Int = 0

    // Each job handle cancels the job it replaces.
    private var jobDelayNextReload: Job? = null
        set(value) {
            // Assigning null also cancels the running job and leaves none in its place.
            field?.cancel()
            field = value
        }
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
     * The lazy delegate is synchronized by default, so every caller gets the same Mutex instance.
     */
    private val lockOrderTypeLanguages: Mutex by lazy { Mutex() }
    private val _orderTypeLanguages: MutableStateFlow<Map<OrderTypeEnum, String>> = MutableStateFlow(emptyMap())
    val orderTypeLanguages: StateFlow<Map<OrderTypeEnum, String>> = _orderTypeLanguages

    private val mergingWhenLoading: MutableList<MergeData> = mutableListOf()

    private val taskMergeData: MutableSharedFlow<MergeData> by lazy {
        // Up to 100 pending merges are buffered so emitting never suspends. In a larger burst the
        // oldest merges are dropped without notice.
        MutableSharedFlow(extraBufferCapacity = 100, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    }

    private val taskReloadData: MutableSharedFlow<Unit> by lazy {
        // With one buffer slot, repeated reload requests made while one is pending collapse into a
        // single request.
        MutableSharedFlow(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    }

    // </editor-fold> ------------------------------------------------------------------------------------------------------------------

    // <editor-fold desc="Constants and parameters"> -----------------------------------------------------------------------------------

    companion object {
        /**
         * 86400000 ms is 24 hours.
         */
        const val orderTimeLimited = 86400000L
    }

}
