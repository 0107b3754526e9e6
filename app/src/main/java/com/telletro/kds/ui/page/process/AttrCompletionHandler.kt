/*
 * Completion callback for the attribute flow; it runs on normal end, error or cancellation alike,
 * so the attribute is clickable again whatever the cause.
 */
package com.telletro.kds.ui.page.process

import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import kotlinx.coroutines.flow.FlowCollector

internal class AttrCompletionHandler(
    private val pAttr: ItemHomeOrderContent.Attr
) : suspend (FlowCollector<Int>, Throwable?) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Int>, pCause: Throwable?) {
        pAttr.isEnableClick.value = true
    }
}
