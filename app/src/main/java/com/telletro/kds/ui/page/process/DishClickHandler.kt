/*
 * Handles a tap on a dish by disabling further clicks on it, asking the view model to process the
 * count or the cancel, and collecting the returned flow in the given scope. DishResultHandler
 * reacts to each emitted result, and DishCompletionHandler re-enables the click once the flow
 * ends.
 */
package com.telletro.kds.ui.page.process

import android.content.res.Resources
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

internal class DishClickHandler(
    private val vmOrder: HomeOrderViewModel,
    private val scope: CoroutineScope,
    private val thisItems: LazyGridItemScope,
    private val resources: Resources,
) : (ItemHomeOrderContent.Dish, Double, Boolean) -> Unit {

    override fun invoke(pItem: ItemHomeOrderContent.Dish, count: Double, isCancel: Boolean) {
        // Blocks repeat taps until a result arrives, the flow ends, or the view model returns no
        // flow.
        pItem.isEnableClick.value = false
        vmOrder.processOrderItem(pItem, count, isCancel)
            ?.onEach(
                DishResultHandler(pItem, resources, isCancel, count)
            )
            ?.onCompletion(
                DishCompletionHandler(pItem)
            )
            ?.launchIn(scope)
            ?: run {
                // Nothing was started, so the dish becomes clickable again right away
                pItem.isEnableClick.value = true
            }
    }
}
