/*
 * Renders the row at an index as a processing dish row, matching the LazyItemScope-plus-index
 * signature of indexed lazy content. Both optional process callbacks and both view models are
 * forwarded to every row.
 */
package com.telletro.kds.ui.page.process

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent

/**
 * 订单内的一项菜品（[ItemProcessOrderItem]）。
 *
 * `items` 中的条目都按 Dish 处理。
 */
class ItemOrderItemContent(
    private val items: List<*>,
    private val vmHomeUi: HomeUiStateViewModel,
    private val actionProcessOrderItem: ((item: ItemHomeOrderContent.Dish, amount: Double, isAllRecall: Boolean) -> Unit)?,
    private val actionProcessOrderItemAttr: ((attr: ItemHomeOrderContent.Attr, amount: Double, isAllRecall: Boolean) -> Unit)?,
    private val vmHomeOrder: HomeOrderViewModel,
) : (@Composable (LazyItemScope, Int) -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException if the entry at index is not a Dish. The list given
        // here must therefore hold only Dish entries.
        val other = items[index] as ItemHomeOrderContent.Dish
        ItemProcessOrderItem(
            dish = other,
            model = vmHomeUi,
            onDishProcess = actionProcessOrderItem,
            onAttrProcess = actionProcessOrderItemAttr,
            homeOrderViewModel = vmHomeOrder
        )
    }
}
