/*
 * Schedules the next reload by suspending for interval milliseconds, then signalling the
 * controller's reload flow.
 */
package com.telletro.kds.global.order

import kotlinx.coroutines.delay

/**
 * 等待 [interval] 毫秒后发射 [OrderController.taskReloadData]，触发下一次数据拉取。
 */
internal class DelayNextReloadTask(
    private val interval: Long,
    private val controller: OrderController
) {

    suspend fun run() {
        // delay is cancellable, so cancelling the coroutine here skips the emit entirely.
        delay(interval)
        controller.taskReloadData.tryEmit(Unit)
    }
}
