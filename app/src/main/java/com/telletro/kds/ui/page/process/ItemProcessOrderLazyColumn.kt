/*
 * Renders one order's body as a LazyColumn driven by the caller's LazyListState, so a scrollbar
 * sharing that state follows its scrolling. Header rows are picked from the order's readyTime,
 * note and isRecall values while the list content is built. Dish rows then follow, keyed by
 * beanUniqueId so each row keeps its state when dishes are added or removed; Compose rejects
 * duplicate keys, so these ids must be unique within an order. Both processing callbacks, which
 * may be null, and both view models pass unchanged into every dish row.
 */
package com.telletro.kds.ui.page.process

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent

/**
 * Builds the order's scrollable body: optional header rows first, then one row per dish.
 */
class ItemProcessOrderLazyColumn(
    private val listState: LazyListState,
    private val order: ItemHomeOrder,
    private val vmHomeUi: HomeUiStateViewModel,
    private val actionProcessOrderItem: ((item: ItemHomeOrderContent.Dish, amount: Double, isAllRecall: Boolean) -> Unit)?,
    private val actionProcessOrderItemAttr: ((attr: ItemHomeOrderContent.Attr, amount: Double, isAllRecall: Boolean) -> Unit)?,
    private val vmHomeOrder: HomeOrderViewModel
) {
    /**
     * Declared as invoke so callers render the column with a bare call, as
     * ItemProcessOrderScrollbarContent does with ItemProcessOrderLazyColumn(...)().
     */
    @Composable
    operator fun  invoke()  {
        // Header rows appear in a fixed order (ready time, note, recall) above all dishes, each
        // only when its value is non-empty or true.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            state = listState,
            content = {
                if (order.readyTime.value.isNotEmpty()) {
                    item {
                        // Each row helper is constructed, then called with the LazyItemScope
                        // receiver, so item-scope modifiers are available inside it.
                        OrderReadyTimeItemContent(vmHomeUi = vmHomeUi,order = order)(this)
                    }
                }
                if (order.note.value.isNotEmpty()) {
                    item {
                        OrderNoteCardItemContent(order = order, vmHomeUi = vmHomeUi)(this)
                    }
                }
                if (order.isRecall.value) {
                    item {
                        // Only vmHomeUi is passed here, because the recall flag is checked above
                        // and not inside the row.
                        OrderRecallTitleItemContent(vmHomeUi = vmHomeUi)(this)
                    }
                }
                items(
                    count = order.dishes.size,
                    key = { index -> order.dishes[index].beanUniqueId },
                ) { index ->
                    ItemOrderItemContent(
                        items = order.dishes,
                        vmHomeUi = vmHomeUi,
                        actionProcessOrderItem = actionProcessOrderItem,
                        actionProcessOrderItemAttr = actionProcessOrderItemAttr,
                        vmHomeOrder = vmHomeOrder,
                    )(this, index)
                }
            }
        )
    }
}
