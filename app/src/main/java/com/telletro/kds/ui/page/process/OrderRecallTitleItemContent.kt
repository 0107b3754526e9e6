/*
 * Wraps OrderRecallTitle as lazy item content that takes a LazyItemScope. It captures the UI-state
 * view model when constructed.
 */
package com.telletro.kds.ui.page.process

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel

internal class OrderRecallTitleItemContent(
    private val vmHomeUi: HomeUiStateViewModel,
) : (@Composable (LazyItemScope) -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        OrderRecallTitle(vmHomeUi)
    }
}
