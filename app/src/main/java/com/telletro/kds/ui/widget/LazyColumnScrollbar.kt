package com.telletro.kds.ui.widget

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The thumb is drawn when enabled and isVisible are both true, always with alwaysShowScrollbar and
 * otherwise only while the list scrolls. Its colour is color, which defaults to thumbColor, which
 * defaults to thumbUnselectedColor.
 */
data class ScrollbarSettings(
    val enabled: Boolean = true,
    val isVisible: Boolean = true,
    val alwaysShowScrollbar: Boolean = false,
    val thumbUnselectedColor: Color = Color(0xFFC6C6EC),
    val thumbColor: Color = thumbUnselectedColor,
    val color: Color = thumbColor,
)

/**
 * Draws content with a vertical scrollbar thumb at its right edge that follows state.
 */
@Composable
fun LazyColumnScrollbar(
    state: LazyListState,
    settings: ScrollbarSettings = ScrollbarSettings(),
    content: @Composable () -> Unit
) {
    Box {
        content()
        if (settings.enabled && settings.isVisible && (settings.alwaysShowScrollbar || state.isScrollInProgress)) {
            Canvas(Modifier.matchParentSize()) {
                val info = state.layoutInfo
                val visible = info.visibleItemsInfo
                if (info.totalItemsCount == 0 || visible.isEmpty()) return@Canvas
                val first = state.firstVisibleItemIndex +
                    state.firstVisibleItemScrollOffset / visible.first().size.coerceAtLeast(1).toFloat()
                val thumbHeight = size.height * (visible.size.toFloat() / info.totalItemsCount).coerceAtMost(1f)
                val top = (size.height * first / info.totalItemsCount).coerceAtMost(size.height - thumbHeight)
                val width = 6.dp.toPx()
                drawRoundRect(
                    color = settings.color,
                    topLeft = Offset(size.width - width, top),
                    size = Size(width, thumbHeight),
                    cornerRadius = CornerRadius(width / 2)
                )
            }
        }
    }
}
