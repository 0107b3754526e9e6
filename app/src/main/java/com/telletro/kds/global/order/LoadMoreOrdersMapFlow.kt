/*
 * Each collect subscribes to upstream once and routes every item through a new
 * LoadMoreOrdersMapCollector bound to this controller, so merge side effects run once per
 * collector.
 */
package com.telletro.kds.global.order

import com.telletro.kds.global.common.bean.KdsOrderBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 将上游结果映射为 Result<Int>：成功时把非空列表以 History(isMore=true) 发射到 taskMergeData 并返回 Result.success(0)，
 * 失败时透传异常。
 */
internal class LoadMoreOrdersMapFlow(
    private val upstream: Flow<Result<List<KdsOrderBean>>>,
    private val controller: OrderController
) : Flow<Result<Int>> {
    override suspend fun collect(collector: FlowCollector<Result<Int>>) {
        upstream.collect(LoadMoreOrdersMapCollector<Result<Int>>(collector, controller))
    }
}
