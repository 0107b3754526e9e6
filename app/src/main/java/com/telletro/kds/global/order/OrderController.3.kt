package com.telletro.kds.global.order

import com.telletro.kds.data.constants.DataLoadState
import com.telletro.kds.data.entity.KdsPrintRangeFilter
import com.telletro.kds.global.common.bean.KdsOrderBean
import com.telletro.kds.global.instance.AccountContext
import com.telletro.kds.util.log.LocalLog
import com.telletro.kds.util.log.LogReportManger
import com.telletro.kds.util.log.dispatchOrderLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class OrderController : AccountContext {

    private var lastReloadedTime = 0L

    // 默认的重载延迟时间
    private val Interval_Reload: Long

    private val lockOrders: Mutex

    private val _processingOrders: MutableList<KdsOrderBean>
    private val _historyOrders: MutableList<KdsOrderBean>

    private val _processingOrdersFromHistory: MutableList<KdsOrderBean>
    private var _processingOrdersFiltered: MutableList<KdsOrderBean>
    private val _historyOrdersFromProcessing: MutableList<KdsOrderBean>
    private var _historyOrdersFiltered: MutableList<KdsOrderBean>

    // 打印范围筛选
    private val printRangeFilter: MutableStateFlow<KdsPrintRangeFilter?>

    private val lockStateLoad: Mutex
    private val _stateLoadData: MutableStateFlow<DataLoadState>


    override fun cleanup() {
        lastReloadedTime = 0L
        jobDoReloadData = null

        printRangeFilter.value = null

        // 重置加载状态
        _stateLoadData.value = DataLoadState.Idle

        // 清除已经缓存的订单列表
        _processingOrders.clear()
        _processingOrdersFiltered.clear()
        _historyOrders.clear()
        _historyOrdersFiltered.clear()

        // Clearing the replay caches stops later collectors from getting the lists from before
        // cleanup.
        processingOrders.resetReplayCache()
        historyOrders.resetReplayCache()
    }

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

        // A 1 ms delay instead of Interval_Reload makes a manual refresh run almost at once, still
        // only when idle or after a failed load.
        delayNextReload(1L)

    }

    /**
     * 下拉加载更多
     */
    fun loadMoreOrders(processing: Boolean): Flow<Result<Int>> {
        // The processing list has no paging, so it reports success with zero extra items.
        return if (processing) {
            flow {
                emit(Result.success(0))
            }
        } else {
            // Failures stay as failures; success is turned into the number of history orders
            // loaded.
            reloadHistory().flowOn(Dispatchers.IO).map { result ->
                result.map { it.size }
            }
        }
    }

    // 通知界面进行中的订单列表
    fun sendProcessingOrders() {
        scope.launch {
            lockOrders.withLock {
                "sendProcessingOrders: lockOrders enter".let {
                    LocalLog.d(TAG, it)
                }
                // Sent while holding lockOrders, so other lockOrders holders cannot change the
                // list during the notification.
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
        // Only orders whose filterWithTime is less than 24 hours old (24 * 3600 * 1000 =
        // 86,400,000 ms) have their dispatch log uploaded; the push is merged either way.
        if (System.currentTimeMillis() - order.filterWithTime < 24 * 3600 * 1000L) {
            LogReportManger.uploadLog(order.dispatchOrderLog())
        }

        scope.launch {
            taskMergeData.emit(MergeData.Notify(order))
        }
    }


    fun dispatchLanguageChange() {
        reloadLanguageSettings()
    }

    /**
     * 延迟执行重载订单列表
     */
    private fun delayNextReload(interval: Long = Interval_Reload) {
        scope.launch {
            lockStateLoad.withLock {
                "delayNextReload: lockStateLoad enter ${_stateLoadData.value}".let {
                    LocalLog.d(TAG, it)
                }

                // 仅在空闲或加载失败时安排重载
                if (_stateLoadData.value == DataLoadState.Idle
                    || _stateLoadData.value == DataLoadState.LoadFail
                ) {
                    // The state check and the scheduling both run under lockStateLoad, so
                    // concurrent callers cannot both pass the check. The delay itself runs in a
                    // separate job outside the lock.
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

}
