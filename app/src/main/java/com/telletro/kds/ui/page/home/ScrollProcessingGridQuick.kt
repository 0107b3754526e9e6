/*
 * Animates the processing pager to the UI state's current processing page on the next frame, using
 * an 800 ms tween instead of 1000.
 */
package com.telletro.kds.ui.page.home

import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.withFrameNanos
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel

suspend fun scrollProcessingGridQuick(processingGridScroll: PagerState, vmHomeState: HomeUiStateViewModel) {
    // Wait for the next frame before scrolling.
    withFrameNanos { }
    // A zero offset aligns to the page start.
    processingGridScroll.animateScrollToPage(vmHomeState.processingCurrentPage,0f, tween(800))
}
