/*
 * Animates the processing pager to the UI state's current processing page, starting on the next
 * frame.
 */
package com.telletro.kds.ui.page.home

import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.withFrameNanos
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel

suspend fun scrollProcessingGrid(processingGridScroll: PagerState, vmHomeState: HomeUiStateViewModel) {
    // Wait for the next frame before scrolling.
    withFrameNanos { }
    // A zero offset aligns to the page start, and the tween runs 1000 ms.
    processingGridScroll.animateScrollToPage(vmHomeState.processingCurrentPage,0f, tween(1000))
}
