/*
 * Collector that turns each fetched order page into a Result<Int> for load-more. Successful pages
 * go to the controller's merge flow before a success is forwarded downstream. Failures pass their
 * exception through.
 */
package com.telletro.kds.global.order

import com.telletro.kds.global.common.bean.KdsOrderBean
import kotlinx.coroutines.flow.FlowCollector

/**
 * [LoadMoreOrdersMapFlow] 使用的收集器。
 */
internal class LoadMoreOrdersMapCollector<T>(
    private val collector: FlowCollector<Result<Int>>,
    private val controller: OrderController
) : FlowCollector<Result<List<KdsOrderBean>>> {

    override suspend fun emit(value: Result<List<KdsOrderBean>>) {
        val mapRs = when {
            value.isSuccess -> {
                // A success holding a null list skips the merge but is still reported as success.
                value.getOrNull()?.let {
                    // This is awaited before the success is forwarded, so downstream only sees it
                    // after the page is handed to the merge flow.
                    controller.taskMergeData.emit(
                        OrderController.MergeData.History(datas = it, isMore = true)
                    )
                }

                Result.success(0)
            }

            else -> {
                // A non-success Result is a failure, so its exception is always present here.
                val excp = value.exceptionOrNull()!!
                Result.failure(excp)
            }
        }
        collector.emit(mapRs)
    }

}
