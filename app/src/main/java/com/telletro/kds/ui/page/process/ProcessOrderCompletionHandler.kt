/*
 * Completion callback for the order flow; it runs on normal end, error or cancellation, so the
 * order becomes clickable again.
 */
package com.telletro.kds.ui.page.process

import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import kotlinx.coroutines.flow.FlowCollector

internal class ProcessOrderCompletionHandler(
    private val pOrder: ItemHomeOrder,
) : suspend (FlowCollector<Int>, Throwable?) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Int>, pCause: Throwable?) {
        pOrder.isEnableClick.value = true
    }
}
