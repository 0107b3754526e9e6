/*
 * Gates reload signals. Under the controller's load-state mutex, it claims Loading only from Idle
 * or LoadFail, then forwards the signal downstream outside the lock.
 */
package com.telletro.kds.global.order

import com.telletro.kds.data.constants.DataLoadState
import com.telletro.kds.util.log.LocalLog
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock

/**
 * [PostInitMapNotNullFlow] 使用的收集器。
 */
internal class PostInitMapNotNullCollector<T>(
    private val collector: FlowCollector<Unit>,
    private val controller: OrderController
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        // The check and the write share one lock, so two concurrent signals cannot both move the
        // state to Loading.
        val mapNNRs = controller.lockStateLoad.withLock {
            LocalLog.d(
                controller.TAG,
                "taskReloadData map: lockStateLoad enter ${controller._stateLoadData.value}"
            )

            /** 正在加载中，丢弃本次拉取请求 */
            if (controller._stateLoadData.value != DataLoadState.Idle && controller._stateLoadData.value != DataLoadState.LoadFail) {
                null
            } else {
                controller._stateLoadData.value = DataLoadState.Loading
                // Returning the Unit value marks the request as accepted, while null marks it as
                // dropped. For example, in Loading the request is dropped, and in LoadFail it is
                // retried.
                value
            }
        }

        LocalLog.d(
            controller.TAG,
            "taskReloadData map: lockStateLoad exit ${controller._stateLoadData.value}"
        )
        if (null != mapNNRs) {
            // This emits after the lock is released, so downstream loading work never holds
            // lockStateLoad.
            collector.emit(mapNNRs)
        }
    }

}
