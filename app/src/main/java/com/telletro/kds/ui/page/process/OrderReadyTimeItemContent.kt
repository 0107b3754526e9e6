/*
 * Wraps OrderReadyTime for one order as lazy item content. The order and view model are fixed at
 * construction, so showing another order needs a new instance.
 */
package com.telletro.kds.ui.page.process

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder

/**
 * 就绪时间 Composable。
 */
internal class OrderReadyTimeItemContent(
    private val vmHomeUi: HomeUiStateViewModel,
    private val order: ItemHomeOrder,
) : (@Composable (LazyItemScope) -> Unit) {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        OrderReadyTime(vmHomeUi, order)
    }
}
