/*
 * Completion callback for the dish flow; it runs on normal end, error or cancellation alike, so
 * the dish is clickable again whatever the cause.
 */
package com.telletro.kds.ui.page.process

import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import kotlinx.coroutines.flow.FlowCollector

internal class DishCompletionHandler(
    private val pItem: ItemHomeOrderContent.Dish
) : suspend (FlowCollector<Int>, Throwable?) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Int>, pCause: Throwable?) {
        pItem.isEnableClick.value = true
    }
}
