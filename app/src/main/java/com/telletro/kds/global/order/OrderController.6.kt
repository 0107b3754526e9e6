package com.telletro.kds.global.order

import com.telletro.kds.data.entity.KdsPrintRangeFilter
import com.telletro.kds.global.common.bean.KdsOrderBean
import com.telletro.kds.global.instance.AccountContext
import com.telletro.kds.util.log.LocalLog
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest

class OrderController : AccountContext {

    companion object

    private var offsetProcessing: Int = 0
    private var offsetHistory: Int = 0

    private var tUseRange = true

    private val _processingOrdersFromHistory =
        mutableListOf<KdsOrderBean>()
    private val _historyOrdersFromProcessing =
        mutableListOf<KdsOrderBean>()

    private val printRangeFilter = MutableStateFlow<KdsPrintRangeFilter?>(null)

    /**
     * Returns false only when a load fails with something other than CancellationException. A
     * cancelled load still returns true.
     */
    suspend fun doReloadData(): Boolean {
        offsetProcessing = 0
        offsetHistory = 0
        // Runs in a separate launch, so the data reload below does not wait for the new filter.
        if (tUseRange && printRangeFilter.value?.schemeIds != settings().filterPrinterSchemeId.value) {
            reloadPrintRangeFilter()
        }
        // Both loads run at the same time. Index 0 is processing and index 1 is history.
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
            // Cached entries are cleared only when the matching load succeeded, so a failed load
            // keeps them.
            _historyOrdersFromProcessing.clear()
        }
        if (!history.isSuccess) {
            hasFailure = hasFailure || (history.exceptionOrNull() !is CancellationException)
        } else {
            // History is emitted before processing whenever both loads succeed.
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

    private suspend fun reloadProcessingResult(): Result<List<KdsOrderBean>> {
        // Starts as a CancellationException failure, so a flow that ends without emitting counts
        // as cancelled, not as a failure.
        var result: Result<List<KdsOrderBean>> = Result.failure(CancellationException("Canceled"))
        // Only the last emitted Result is kept.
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

    private suspend fun reloadHistoryResult(): Result<List<KdsOrderBean>> {
        // Starts as a CancellationException failure, so a flow that ends without emitting counts
        // as cancelled, not as a failure.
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

    private fun reloadPrintRangeFilter() {
        setJobLoadPrintRangeFilter(scope.launch {
            val result = requestPrintRangeFilter()
            if (result.isFailure) {
                val exception = result.exceptionOrNull()
                LocalLog.w(TAG, "reloadPrintRangeFilter failed: ${exception?.stackTraceToString()}")
                // retry after a short pause until the filter is loaded
                delay(5000)
                // Retries every 5000 ms in a new launch until a request succeeds.
                return@launch reloadPrintRangeFilter()
            }
            printRangeFilter.value = result.getOrNull()
            onPrintSchemeUpdated()
        })
    }

    private suspend fun requestPrintRangeFilter(): Result<KdsPrintRangeFilter?> {
        // With no scheme id, the result is a successful null, which clears the filter.
        val schemeId = settings().filterPrinterSchemeId.value ?: return Result.success(null)
        // The callback must resume exactly once. A second resume throws IllegalStateException.
        return suspendCancellableCoroutine { continuation ->
            network().getMerchantKitchenPrintRanges(
                schemeId
            ) { filter, error ->
                continuation.resume(if (error == null) Result.success(filter) else Result.failure(error))
            }
        }
    }
}
