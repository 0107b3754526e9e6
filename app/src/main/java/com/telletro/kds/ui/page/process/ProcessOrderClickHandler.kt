/*
 * Handles a tap on a whole order by disabling further clicks on it, asking the view model to
 * process the order, and collecting the returned flow in the given scope. Each result goes to
 * processOrderResult together with the order and resources, and ProcessOrderCompletionHandler
 * re-enables the click once the flow ends.
 */
package com.telletro.kds.ui.page.process

import android.content.res.Resources
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

internal class ProcessOrderClickHandler(
    private val vmOrder: HomeOrderViewModel,
    private val scope: CoroutineScope,
    private val thisItems: LazyGridItemScope,
    private val resources: Resources,
) : (ItemHomeOrder) -> Unit {

    override fun invoke(pOrder: ItemHomeOrder) {
        // Blocks repeat taps until the flow ends or the view model returns no flow.
        pOrder.isEnableClick.value = false
        vmOrder.processOrder(pOrder)
            ?.onEach(
                { processOrderResult(it, pOrder, resources) }
            )
            ?.onCompletion(
                ProcessOrderCompletionHandler(pOrder)
            )
            ?.launchIn(scope)
            ?: run {
                // Nothing was started, so the order becomes clickable again right away
                pOrder.isEnableClick.value = true
            }
    }
}
