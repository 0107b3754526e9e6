/*
 * Renders one cell of a lazy grid of orders being processed; the class is itself a composable
 * function of the grid item scope and an index, so it can be passed directly as item content. The
 * item at the index is drawn as an ItemProcessOrder with both view models. Click handlers for the
 * order, its dishes and its attributes share the same view model, coroutine scope, item scope and
 * resources.
 */
package com.telletro.kds.ui.page.process

import android.content.res.Resources
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import kotlinx.coroutines.CoroutineScope

internal class ProcessOrdersItemContent(
    private val items: List<Any>,
    private val itemHeight: Float,
    private val vmHomeState: HomeUiStateViewModel,
    private val vmOrder: HomeOrderViewModel,
    private val resources: Resources,
    private val scope: CoroutineScope
) : @Composable (LazyGridItemScope, Int) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyGridItemScope, index: Int) {
        // The list is typed Any, so every element shown here must be an ItemHomeOrder, or the cast
        // throws.
        val order = items[index] as ItemHomeOrder
        // itemHeight is read as dp, so 120f gives a full-width cell 120.dp tall.
        ItemProcessOrder(
            modifier = Modifier
                .fillMaxWidth()
                .height(itemHeight.dp),
            order = order,
            vmHomeUi = vmHomeState,
            vmHomeOrder = vmOrder,
            // Action callbacks are kept across recompositions until one of their captured values changes
            onOrderClick = remember(vmOrder, resources, scope, itemScope) {
                ProcessOrderClickHandler(vmOrder, scope, itemScope, resources)
            },
            onDishClick = remember(vmOrder, resources, scope, itemScope) {
                DishClickHandler(vmOrder, scope, itemScope, resources)
            },
            onAttrClick = remember(vmOrder, resources, scope, itemScope) {
                AttrClickHandler(vmOrder, scope, itemScope, resources)
            },
        )
    }


}
