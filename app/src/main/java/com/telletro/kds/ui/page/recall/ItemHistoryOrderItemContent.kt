/*
 * Renders one row of a lazy list: the row index picks an element from items, which is cast to
 * ItemHomeOrderContent.Attr and passed, together with the printer flag and the view model, to
 * ItemHistoryOrderItemAttr.
 */
package com.telletro.kds.ui.page.recall

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent

class ItemHistoryOrderItemContent(
    private val items:List<Any?>,private val homeUiStateViewModel: HomeUiStateViewModel,
    private val isExistPrinterDelegate: State<Boolean>,
):@Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int) {
        // p2 is the row index; a null element, or one that is not an Attr, makes the cast throw.
        items[p2].let { item ->
            val attr=item as ItemHomeOrderContent.Attr
            // The printer state is read during composition, so a change to it recomposes this row.
            ItemHistoryOrderItemAttr(
                attr, isExistPrinterDelegate.value, homeUiStateViewModel
            )

        }
    }

}
