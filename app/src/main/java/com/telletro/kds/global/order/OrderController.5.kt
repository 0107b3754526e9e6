package com.telletro.kds.global.order

import com.telletro.kds.data.constants.DataLoadState
import com.telletro.kds.global.common.bean.KdsGroupOpState
import com.telletro.kds.global.common.bean.KdsOrderBean
import com.telletro.kds.global.common.types.KdsStateEnum
import com.telletro.kds.global.common.types.OrderStatusEnum
import com.telletro.kds.global.instance.AccountContext
import com.telletro.kds.util.log.LocalLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex

class OrderController : AccountContext {
    companion object

    private var tGroupId: String? = null

    private val _processingOrders: MutableList<KdsOrderBean> = mutableListOf()
    private val _historyOrders: MutableList<KdsOrderBean> = mutableListOf()

    private val _processingOrdersFromHistory: MutableList<KdsOrderBean> = mutableListOf()
    private var _processingOrdersFiltered: MutableList<KdsOrderBean> = mutableListOf()
    private val _historyOrdersFromProcessing: MutableList<KdsOrderBean> = mutableListOf()
    private var _historyOrdersFiltered: MutableList<KdsOrderBean> = mutableListOf()

    // Set when the filtered processing / history lists change
    private var isProcessingUpdated = false
    /**
     * doMergeNotify only ever sets these flags to true; it never clears them.
     */
    private var isHistoryUpdated = false

    private val lockStateLoad: Mutex = Mutex();
    // State for data loading
    private val _stateLoadData: MutableStateFlow<DataLoadState> = MutableStateFlow(DataLoadState.Idle);
    /**
     * Filled only under lockStateLoad, with notifications that arrive while _stateLoadData is not
     * Idle.
     */
    private val mergingWhenLoading: MutableList<MergeData> = mutableListOf();

    /**
     * Merges one pushed order into the raw lists and then the filtered lists. While a load is not
     * Idle, the notification is queued in mergingWhenLoading instead and nothing is merged.
     */
    private suspend fun doMergeNotify(merge: MergeData.Notify) {
        LocalLog.d(TAG, "doMergeNotify: ${merge.data.orderId} ${_stateLoadData.value}")

        // lock with loadData
        lockStateLoad.lock();

        // The state check and the enqueue share lockStateLoad, so a notification is either queued
        // or merged, never both. The lock is released before merging, so the merge below runs
        // unlocked.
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

        if (!isIdle) {
            return
        }

        // The incoming object is changed in place, and that same object is what gets stored in the
        // raw lists.
        merge.data.let { ordData ->
            ordData.groupOpStates = KdsGroupOpState.listFrom(ordData.kdsGroupOpStates);

            // With no tGroupId, the op state comes from the whole order. Otherwise it is this
            // group's entry, or an empty KdsGroupOpState when the group is absent.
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

            // An order is history if it is deleted, canceled or locally processed; everything else
            // counts as processing.
            var index = -1;
            if (isProcessing) {
                // Merge into processing orders
                index = _processingOrders.indexOfFirst { it.orderId == ordData.orderId }
                // A stored copy is replaced only when kdsUpdateTime or terminalUpdatedAt is
                // strictly newer. Equal timestamps keep the stored copy.
                if (index < 0) {
                    _processingOrders.add(ordData);
                } else if (ordData.kdsUpdateTime > _processingOrders[index].kdsUpdateTime
                    || ordData.terminalUpdatedAt > _processingOrders[index].terminalUpdatedAt
                ) {
                    // After the raw merge the same orderId is dropped from the other raw list, so
                    // an order sits in at most one of them. Entries are also expired when now -
                    // filterWithTime >= 86400000 ms (24 h); e.g. an entry aged exactly 86400000 ms
                    // is removed.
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

            // If filtering throws, the incoming order is not placed in any filtered list. Only
            // expired entries are pruned, and a flag is set when something was actually removed.
            val ord = try {
                filterOrderWithPrint(ordData, isProcessing)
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
                // The list is chosen by the status of the filtered result ord, not by
                // isProcessing, so the two can disagree.
                if (ord.isDeleted == 1
                    || ord.status == OrderStatusEnum.CANCELED.status
                    || ord.localKdsState == KdsStateEnum.PROCESSED.code
                ) {
                    index = -1;
                    // On an empty list the range 0..-1 is empty and index stays -1.
                    for (i in 0.._historyOrdersFiltered.size - 1) {
                        if (_historyOrdersFiltered[i].orderId == ord.orderId) {
                            // Stops at the first match, so only the first entry with this orderId
                            // is compared or replaced.
                            index = i; break
                        }
                    }

                    // No found then add
                    if (index < 0) {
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

                    // Moving an order into history removes it by orderId from both processing
                    // lists and from _historyOrdersFromProcessing.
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
                    index = -1;
                    for (i in 0.._processingOrdersFiltered.size - 1) {
                        if (_processingOrdersFiltered[i].orderId == ord.orderId) {
                            index = i; break
                        }
                    }

                    // No found in incoming then add
                    if (index < 0) {
                        // New entries are appended, so the list keeps arrival order.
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
                    // Once isProcessingUpdated is true, the next removal keeps
                    // _processingOrdersFromHistory entries with this orderId and drops only
                    // expired ones. isHistoryUpdated does the same for
                    // _historyOrdersFromProcessing. Because the flags are never cleared here, an
                    // earlier merge can cause this.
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
                    // An order that is filtered out or older than 24 h leaves
                    // _processingOrdersFiltered and _historyOrdersFiltered unconditionally.
                    isHistoryUpdated = true;
                }
            }
        }
    }
}
