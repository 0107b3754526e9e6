package com.telletro.kds.global.order

import com.evrivex.clientlib.entity.MerchantLanguageSettingEntity
import com.evrivex.clientlib.enums.LanguageKeyTypeEnum
import com.evrivex.clientlib.enums.OrderServerTypeEnum
import com.evrivex.clientlib.enums.OrderTypeEnum
import com.telletro.kds.data.constants.DataLoadState
import com.telletro.kds.data.entity.LanguageDetailVO
import com.telletro.kds.global.common.bean.KdsOrderBean
import com.telletro.kds.global.common.types.LanguageCode
import com.telletro.kds.global.instance.AccountContext
import com.telletro.kds.util.log.LocalLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class OrderController : AccountContext {

    private val _processingOrders = mutableListOf<KdsOrderBean>()
    private val _historyOrders = mutableListOf<KdsOrderBean>()

    private val _processingOrdersFromHistory = mutableListOf<KdsOrderBean>()
    private var _processingOrdersFiltered = listOf<KdsOrderBean>()
    private val _historyOrdersFromProcessing = mutableListOf<KdsOrderBean>()
    private var _historyOrdersFiltered = listOf<KdsOrderBean>()

    private val lockStateLoad = Mutex()
    private val _stateLoadData = MutableStateFlow<DataLoadState>(DataLoadState.Idle)
    private val _languageSettings = MutableStateFlow<List<MerchantLanguageSettingEntity>?>(null)
    private val _orderTypeLanguageSettings = MutableStateFlow<LanguageDetailVO?>(null)
    private val _orderTypeLanguages = MutableStateFlow<Map<OrderTypeEnum, String>>(emptyMap())

    private val mergingWhenLoading = mutableListOf<MergeData>()
    private var isProcessingUpdated = false
    private var isHistoryUpdated = false
    private var lastReloadedTime = 0L

    private suspend fun updateOrderTypeLanguages() {
        lockOrderTypeLanguages.withLock {
            val lan = _orderTypeLanguageSettings.value
            val languageSettings = _languageSettings.value
            // An unset system language is treated as English.
            val language = settings().systemLanguage.value.run {
                if (this == LanguageCode.None) {
                    LanguageCode.English
                } else this
            }
            val searchLan = languageSettings?.firstOrNull {
                // Chinese matches the "zh-hans" setting, and every other language matches "en".
                it.code == if (language == LanguageCode.Chinese) {
                    "zh-hans"
                } else {
                    "en"
                }
            }?.id
            val data = mutableMapOf<OrderTypeEnum, String>()
            val tranLanMap = lan?.keyLanguageMap
            // If either source is missing, an empty map is published, which clears names set
            // earlier.
            if (!searchLan.isNullOrEmpty() && !tranLanMap.isNullOrEmpty()) {
                OrderTypeEnum.entries.forEach {
                    val key = LanguageKeyTypeEnum.DINING_STYLE.type +
                            "_$searchLan" +
                            "_${OrderServerTypeEnum.typeOf(it)}"
                    val name = tranLanMap[key]
                    // Order types with no non-empty translation are left out of the map.
                    if (!name.isNullOrEmpty()) {
                        data[it] = name
                    }
                }
            }
            _orderTypeLanguages.value = data
        }
    }

    private suspend fun doMergeData(merge: MergeData) {
        // Both flags are reset before every merge, so only lists changed by this merge are
        // published.
        isProcessingUpdated = false
        isHistoryUpdated = false
        when (merge) {
            is MergeData.Processing -> doMergeProcessing(merge)
            is MergeData.History -> doMergeHistory(merge)
            is MergeData.Notify -> doMergeNotify(merge)
        }
        if (isProcessingUpdated) {
            // The published processing list is the filtered orders followed by the orders taken
            // from history.
            val data = _processingOrdersFiltered + _processingOrdersFromHistory
            notifyOrdersChanged(true, data)
        }
        if (isHistoryUpdated) {
            val data = _historyOrdersFiltered + _historyOrdersFromProcessing
            notifyOrdersChanged(false, data)
        }
    }

    private suspend fun doMergeProcessing(merge: MergeData.Processing) {
        LocalLog.d(TAG, "doMergeProcessing: ${merge.datas.size}" +
                " load state: ${_stateLoadData.value}")
        // A processing merge is a full snapshot. Entries built from the previous snapshot are
        // dropped before refiltering.
        _historyOrdersFromProcessing.clear()
        _processingOrders.clear()
        _processingOrders += merge.datas
        val filtered = filterOrders(true, _processingOrders)
        // A null filter result keeps the previous filtered list and sends no notification.
        if (filtered != null) {
            _processingOrdersFiltered = filtered
            isProcessingUpdated = true
        }
        lockStateLoad.withLock {
            LocalLog.d(TAG, "doMergeProcessing: " +
                    "lockStateLoad enter ${_stateLoadData.value}")
            // Only the first processing merge after a load leaves the loading state. Merges queued
            // meanwhile are replayed once, while the lock is held.
            if (_stateLoadData.value != DataLoadState.Idle) {
                _stateLoadData.value = DataLoadState.Idle
                // Replay the merges queued while loading
                mergingWhenLoading.forEach {
                    taskMergeData.emit(it)
                }
                // Cleared after the replay so the same merges are not emitted twice.
                mergingWhenLoading.clear()
                // 设置下一次加载时间
                lastReloadedTime = System.currentTimeMillis()
                delayNextReload()
            }
        }
        LocalLog.d(TAG, "doMergeProcessing: " +
                "lockStateLoad exit ${_stateLoadData.value}")
    }

    private suspend fun doMergeHistory(merge: MergeData.History) {
        LocalLog.d(TAG, "doMergeHistory: ${merge.datas.size}")
        // An isMore page is appended. Any other history merge starts the list over.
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

}
