/*
 * Animates the history pager to the current page index held in the UI state, starting on the next
 * frame.
 */
package com.telletro.kds.ui.page.home

import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.withFrameNanos
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel

suspend fun scrollHistoryGrid(recallGridScroll: PagerState, vmHomeState: HomeUiStateViewModel) {
    // Wait for the next frame before scrolling.
    withFrameNanos { }
    // A zero offset aligns to the page start, and the animation lasts 1000 ms.
    recallGridScroll.animateScrollToPage(vmHomeState.historyCurrentPage,0f, tween(1000))
}
