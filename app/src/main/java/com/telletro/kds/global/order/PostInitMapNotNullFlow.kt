/*
 * Each collect wraps upstream reload signals in a new PostInitMapNotNullCollector, so only signals
 * that win the load-state check reach the collector.
 */
package com.telletro.kds.global.order

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 在 lockStateLoad 锁内检查加载状态：处于 Idle/LoadFail 时写入 Loading 并向下游发射，否则丢弃本次请求。
 */
internal class PostInitMapNotNullFlow(
    private val upstream: Flow<Unit>,
    private val controller: OrderController
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        upstream.collect(PostInitMapNotNullCollector<Unit>(collector, controller))
    }
}
