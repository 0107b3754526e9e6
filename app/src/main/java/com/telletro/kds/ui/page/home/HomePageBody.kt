/*
 * Stacks the pending and recalled order pages in one padded, full-size box and lets the selected
 * tab index decide which layer draws on top. Both pages share the two view models and the settings
 * callback but keep separate pager states, and their opacities come from the two alpha states.
 */
package com.telletro.kds.ui.page.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.zIndex
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.ui.page.process.ProcessOrdersPage
import com.telletro.kds.ui.page.recall.RecallOrdersPage

/** 内容区：待出菜 / 已出菜两栏叠层。 */
internal class HomePageBody(
    private val vmHomeState: HomeUiStateViewModel,
    private val vmOrder: HomeOrderViewModel,
    private val processingGridScroll: PagerState,
    private val navigateToSetting: () -> Unit,
    private val selectPageIndex: State<Int>,
    private val recallGridScroll: PagerState,
    private val processingAlphaDelegate: State<Float>,
    private val recallAlphaDelegate: State<Float>
) {
    @Composable
    operator fun invoke(paddingValue: PaddingValues) {
        // Both children fill the same top-start box, so they overlap exactly and only zIndex and
        // alpha tell them apart.
        Box(modifier = Modifier.fillMaxSize().padding(paddingValue), contentAlignment = Alignment.TopStart) {
            ProcessOrdersPage(
                vmHomeState,
                vmOrder, // 传递共享实例
                processingGridScroll,
                navigateToSetting,
                modifier = Modifier
                    .zIndex(if (selectPageIndex.value == 0) 1f else 0f)
                    .alpha(processingAlphaDelegate.value)
            )
            // This page is declared last, so it draws on top whenever both zIndex values are
            // equal, for example for an index other than 0 or 1.
            RecallOrdersPage(
                vmHomeState,
                vmOrder, // 传递共享实例
                recallGridScroll,
                navigateToSetting,
                modifier = Modifier
                    .zIndex(if (selectPageIndex.value == 1) 1f else 0f)
                    .alpha(recallAlphaDelegate.value)
            )
        }
    }
}
