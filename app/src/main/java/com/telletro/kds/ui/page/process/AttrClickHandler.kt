/*
 * Handles a tap on an order item attribute by disabling further clicks on it, asking the view
 * model to process the count or the cancel, and collecting the returned flow in the given scope.
 * AttrResultHandler reacts to each emitted result, and AttrCompletionHandler re-enables the click
 * once the flow ends.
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

internal class AttrClickHandler(
    private val vmOrder: HomeOrderViewModel,
    private val scope: CoroutineScope,
    private val thisItems: LazyGridItemScope,
    private val resources: Resources,
) : (ItemHomeOrderContent.Attr, Double, Boolean) -> Unit {

    override fun invoke(pAttr: ItemHomeOrderContent.Attr, count: Double, isCancel: Boolean) {
        // Blocks repeat taps until a result arrives, the flow ends, or the view model returns no
        // flow.
        pAttr.isEnableClick.value = false
        vmOrder.processOrderItemAttr(pAttr, count, isCancel)
            ?.onEach(
                AttrResultHandler(pAttr, resources, isCancel, count)
            )
            ?.onCompletion(
                AttrCompletionHandler(pAttr)
            )
            ?.launchIn(scope)
            ?: run {
                // Nothing was started, so the attribute becomes clickable again right away
                pAttr.isEnableClick.value = true
            }
    }
}
