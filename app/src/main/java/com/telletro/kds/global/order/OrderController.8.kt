package com.telletro.kds.global.order

import com.evrivex.clientlib.ResponseProtocol
import com.evrivex.clientlib.enums.OrderTypeEnum
import com.telletro.kds.R
import com.telletro.kds.control.event.postToastEvent
import com.telletro.kds.global.common.bean.KdsOrderBean
import com.telletro.kds.global.common.bean.KdsOrderBeanList
import com.telletro.kds.global.common.bean.KdsOrderItemAttrBean
import com.telletro.kds.global.common.bean.KdsOrderItemBean
import com.telletro.kds.global.instance.AccountContext
import com.telletro.kds.util.log.LocalLog
import com.telletro.kds.util.log.LogReportManger
import com.telletro.kds.util.log.refreshOrdersLog
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.isActive
import java.util.UUID

class OrderController : AccountContext {
    companion object

    // assigned during construction
    private val Load_Page_Limit: Int

    /**
     * Written by each reload and read as the starting offset of the next one.
     */
    private var offsetProcessing = 0
    private var offsetHistory = 0

    lateinit var tCopiedOrder: KdsOrderBean
    lateinit var tCopiedItem: KdsOrderItemBean
    lateinit var tCopiedAttr: KdsOrderItemAttrBean
    var tSettingSchemeId: String? = null

    // region biz operations
    private fun reloadProcessing(): Flow<Result<List<KdsOrderBean>>> = callbackFlow {
        var limit = Load_Page_Limit
        val finalOrders = mutableListOf<KdsOrderBean>()
        val types = OrderTypeEnum.entries
        val schemeId = settings().filterPrinterSchemeId.value
        // One id per reload ties together the log uploads of all its pages.
        val requestSession = UUID.randomUUID().toString()

        fun onResponse(protocol: ResponseProtocol?, error: Throwable?) {
            // Callbacks that arrive after the collector has gone are dropped.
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

            val kdsOrderBeanList = protocol.data as KdsOrderBeanList
            // The server's limit replaces the local one, so both the stop test and the next
            // request use it.
            limit = kdsOrderBeanList.limit

            finalOrders.addAll(kdsOrderBeanList.orders)
            LogReportManger.uploadLog(refreshOrdersLog(requestSession, "processing", kdsOrderBeanList.orders))

            // Next offset is the count gathered in this run, so the next page starts after it:
            // pages of 20, 20 and 7 give offsets 20, 40, 47.
            offsetProcessing = finalOrders.size
            // A page shorter than the limit is the last one. A total that is an exact multiple
            // costs one more request, which returns an empty page.
            if (kdsOrderBeanList.orders.size < limit) {
                if (isActive) {
                    LocalLog.d(getTAG(), "loaded processing: ${finalOrders.joinToString(separator = ", ") { "${it.orderId}#${it.orderNo}" }}")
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

        // Keeps the flow open until a callback calls close(). Each run emits one result at most,
        // then ends.
        awaitClose { }
    }

    private fun reloadHistory(): Flow<Result<List<KdsOrderBean>>> = callbackFlow {
        var limit = Load_Page_Limit
        val finalOrders = mutableListOf<KdsOrderBean>()
        val types = OrderTypeEnum.entries
        val schemeId = settings().filterPrinterSchemeId.value
        val requestSession = UUID.randomUUID().toString()

        fun onResponse(protocol: ResponseProtocol?, error: Throwable?) {
            if (!isActive) return
            // Unlike the processing list, a failed history load shows no toast, only the failure
            // result.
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

            offsetHistory = finalOrders.size
            if (kdsOrderBeanList.orders.size < limit) {
                if (isActive) {
                    LocalLog.d(getTAG(), "loaded history: ${finalOrders.joinToString(separator = ", ") { "${it.orderId}#${it.orderNo}" }}")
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

        awaitClose { }
    }
    // endregion biz op

}
