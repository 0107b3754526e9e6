/*
 * Wraps the order note card as a lazy-list item lambda that holds one order and the UI view model,
 * so a list can call it with only its item scope.
 */
package com.telletro.kds.ui.page.process

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder

/**
 * 订单备注卡片。
 */
internal class OrderNoteCardItemContent(
    private val order: ItemHomeOrder,
    private val vmHomeUi: HomeUiStateViewModel,
) : (@Composable (LazyItemScope) -> Unit) {

    /**
     * The scope argument is ignored; only order and vmHomeUi reach OrderNoteCard.
     */
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Both arguments are fixed at construction, so showing another order's note needs a new
        // instance.
        OrderNoteCard(order, vmHomeUi)
    }
}
