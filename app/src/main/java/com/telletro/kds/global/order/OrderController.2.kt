package com.telletro.kds.global.order

import com.evrivex.clientlib.entity.MerchantLanguageSettingEntity
import com.evrivex.clientlib.enums.OrderTypeEnum
import com.evrivex.clientlib.util.GsonUtil
import com.google.gson.reflect.TypeToken
import com.telletro.kds.R
import com.telletro.kds.control.event.postToastEvent
import com.telletro.kds.data.constants.DataLoadState
import com.telletro.kds.data.entity.LanguageDetailVO
import com.telletro.kds.global.instance.AccountContext
import com.telletro.kds.util.log.LocalLog
import java.lang.reflect.Type
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class OrderController : AccountContext {
    companion object

    private var jobDoReloadData: Deferred<Boolean>? = null

    private val lockStateLoad = Mutex()
    private val _stateLoadData = MutableStateFlow<DataLoadState>(DataLoadState.Idle)

    private val lockOrders = Mutex()

    private val _languageSettings = MutableStateFlow<List<MerchantLanguageSettingEntity>>(emptyList())
    private val _orderTypeLanguageSettings = MutableStateFlow(LanguageDetailVO())

    override fun postInit() {
        LocalLog.d(TAG, "postInit: ${System.identityHashCode(this).toString(16)}")
        settings().filterOrderTypes.onEach {
            lockOrders.withLock {
                LocalLog.d(TAG, "filterOrderTypes: lockOrders enter")
                notifyOrdersChanged()
            }
            LocalLog.d(TAG, "filterOrderTypes: lockOrders exit")
        }.launchIn(scope)


        LocalLog.d(TAG, "init listen printer: ${System.identityHashCode(printers()).toString(16)}")
        printers().currentPrinter.onEach {
            LocalLog.d(TAG, "current printer update: ${it?.id}#${it?.name}")
            it?.apply {
                // A null dingStyleIds leaves dingStyleTypes null. Otherwise the JSON int list is
                // mapped to order types.
                dingStyleTypes = dingStyleIds?.let { ids ->
                    val type: Type = object : TypeToken<List<Int>>() {}.type
                    GsonUtil.fromJson<List<Int>>(ids, type)
                }?.map {
                    OrderTypeEnum.withOnline("$it").type
                }?.let { types ->
                    // dine-in schemes also cover dine-in orders without a table
                    if (types.contains(OrderTypeEnum.DINE_IN.type)) {
                        types + OrderTypeEnum.DINE_IN_NO_TABLE.type
                    } else {
                        types
                    }
                }
            }

            // When the first meal spec is "range", the range filter is reloaded instead of the
            // print scheme.
            if (it?.mealSpecIds?.firstOrNull() == "range") {
                reloadPrintRangeFilter()
            } else {
                onPrintSchemeUpdated()
            }
        }.launchIn(scope)

        settings().deviceOpGroupId.onEach {
            onDeviceOpGroupIdChanged(it)
        }.launchIn(scope)


        taskMergeData.onEach {
            // Errors are caught inside onEach so that one failed merge does not stop later merges.
            try {
                // This uses the same lock as the filterOrderTypes handler, so merges and order
                // notifications never interleave.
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
        // dispatcher. Null requests are dropped.
        taskReloadData.mapNotNull { it }.flowOn(Dispatchers.IO).onEach {
            val success = try {
                // The deferred is kept in a field while it is awaited. If it is cancelled, await
                // throws, and the catch below handles that.
                jobDoReloadData = scope.async { reloadSucceeded() }
                jobDoReloadData?.await() ?: false
            } catch (e: Throwable) {
                // A cancelled reload returns here without a toast or any state change, and later
                // reload requests are still collected.
                if (e is CancellationException) return@onEach
                LocalLog.e(TAG, "reload error: ${e.message}\n${e.stackTraceToString()}")
                false
            }
            LocalLog.d(TAG, "doReloadData result: $success")
            lockStateLoad.withLock {
                LocalLog.d(TAG, "taskReloadData onEach: lockStateLoad enter ${_stateLoadData.value}")
                if (success) {
                    postToastEvent(R.string.op_refresh_success)
                    // Only a Loading state moves to LoadSuccess. Any other state is left as it is.
                    if (_stateLoadData.value == DataLoadState.Loading) {
                        _stateLoadData.value = DataLoadState.LoadSuccess
                    }
                } else {
                    postToastEvent(R.string.op_refresh_failed)
                    // An Idle state stays Idle. Any other state shows LoadFail for 2 seconds and
                    // then goes back to Idle. lockStateLoad is held for that whole time.
                    if (_stateLoadData.value != DataLoadState.Idle) {
                        _stateLoadData.value = DataLoadState.LoadFail
                        delay(2000)
                        _stateLoadData.value = DataLoadState.Idle
                    }
                    // This runs while lockStateLoad is still held.
                    delayNextReload(15000L)
                }
            }
            LocalLog.d(TAG, "taskReloadData onEach: lockStateLoad exit ${_stateLoadData.value}")
        }.catch { error ->
            LocalLog.w(TAG, "taskReloadData catch: ${error.stackTraceToString()}")
        }.launchIn(scope).also { jobTaskReloadData = it }

        // Any exception, including one from onEach, is logged and ends this listener.
        _languageSettings.onEach {
            reloadOrderTypeLanguageSettings()
        }.catch { error ->
            LocalLog.w(TAG, "languageSettings catch: ${error.stackTraceToString()}")
        }.launchIn(scope)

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

}
