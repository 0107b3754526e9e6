/*
 * Renders one row of an attribute list for a lazy list. It looks up the attribute at the given
 * index and passes it to ItemHistoryOrderItemSubAttr, together with the printer flag and view
 * model held for every row.
 */
package com.telletro.kds.ui.page.recall

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent

class ItemHistoryOrderItemAttrItemContent(
    private val items: List<ItemHomeOrderContent.Attr>,
    private val isExistPrinter: Boolean,
    private val homeUiStateViewModel: HomeUiStateViewModel
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val attr = items[index]
        ItemHistoryOrderItemSubAttr(attr, isExistPrinter, homeUiStateViewModel)
    }
}
