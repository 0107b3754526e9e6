/*
 * Anchors a popup to a content box and places it on one of four sides of that box, with a demo
 * screen that tries each side. PopBox holds the shared state: a showPop flag, a stored popup width
 * in px and a computed offset. The content lambda gets a callback that sets showPop. The anchor
 * box's positioning callback stores its width and recomputes the offset. While showPop is true, a
 * Popup is aligned to the matching edge, shifted by that offset and sized from popSize. Dismissal,
 * or the callback handed to popContent, clears the flag.
 */
package com.telletro.kds.ui.style

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.window.Popup
import com.telletro.kds.ui.theme.AppTheme

private const val TAG = "PopStyle"

/**
 * Demo screen: each anchor button first sets the orientation state and then opens the popup, so
 * the popup appears on the side just chosen; width 0 with height 70.dp makes the popup take the
 * anchor's measured width.
 */
@Composable
fun PopDownTest2() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center,
    ) {
        val popOrientation = remember { mutableStateOf(PopOrientation.Down) }
        PopBox(
            // 传递实际尺寸或自适应标记
            popSize = DpSize(0.dp, 70.dp),
            gap = 10.dp,
            orientation = popOrientation.value,
            content = { showPopRequest ->
                Column(
                    modifier = Modifier.background(Color.LightGray),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    PopOrientation.entries.forEach { popOrientationValue ->
                        SimpleButton(
                            text = "打开$popOrientationValue", onclick = {
                                popOrientation.value = popOrientationValue
                                showPopRequest()
                            }
                        )
                    }
                }
            },
            popContent = {
                Column(
                    modifier = Modifier
                        .background(Color.Magenta),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    SimpleButton(text = "关闭", onclick = it)
                    // This flag is remembered inside the popup, so it starts as true each time the
                    // popup opens; each item selection swaps the two menu variants.
                    var noSyncElevationMenu by remember { mutableStateOf(true) }
                    if (noSyncElevationMenu) {
                        ElevationMenu(
                            storeTypeNames = arrayOf("全部", "早午餐", "快食"),
                            onItemSelected = {
                                noSyncElevationMenu = false
                            }
                        )
                    } else {
                        FlexElevationMenu(
                            storeTypeNames = arrayOf("全部", "早午餐", "快食"),
                            onItemSelected = {
                                noSyncElevationMenu = true
                            }
                        )
                    }
                }
            },
        )
    }
}

/**
 * The content lambda gets a callback that opens the popup, while popContent gets one that closes
 * it, whatever its parameter name says.
 */
@Composable
fun PopBox(
    modifier: Modifier = Modifier,
    popSize: DpSize,
    gap: Dp = 0.dp,
    orientation: PopOrientation = PopOrientation.Down,
    content: @Composable (showPopRequest: () -> Unit) -> Unit,
    popContent: @Composable (showPopRequest: () -> Unit) -> Unit,
) {
    val density = LocalDensity.current
    val showPop = remember { mutableStateOf(false) }
    val popOffset = remember { mutableStateOf(IntOffset.Zero) }
    val popSizePx = with(LocalDensity.current) {
        IntSize(
            width = popSize.width.roundToPx(),
            height = popSize.height.roundToPx()
        )
    }
    // Seeded from the popSize width; 0 px marks the width as unknown so the first positioning pass
    // fills it from the anchor box. Because remember keeps the first seed, later changes to
    // popSize.width do not reach it.
    val popWidth = remember { mutableIntStateOf(popSizePx.width) }
    val gapPx = with(density) { gap.roundToPx() }
    Column {
        Box(
            modifier = modifier
                .onGloballyPositioned {
                    // Only a zero width is replaced, so once stored the anchor width stays fixed
                    // even if the box later resizes.
                    if (popWidth.intValue == 0) {
                        popWidth.intValue = it.size.width
                    }
                    // Example at density 2 with DpSize(0.dp, 70.dp) and gap 10.dp: popSizePx
                    // height is 140 and gapPx is 20. A 300 px anchor gives popWidth 300, so Down
                    // yields IntOffset(0, 160) and Start yields IntOffset(-320, 0).
                    popOffset.value = when (orientation) {
                        PopOrientation.Start -> IntOffset(-popWidth.intValue - gapPx, 0)
                        PopOrientation.End -> IntOffset(popWidth.intValue + gapPx, 0)
                        PopOrientation.Up -> IntOffset(0, -popSizePx.height - gapPx)
                        PopOrientation.Down -> IntOffset(0, popSizePx.height + gapPx)
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            content {
                showPop.value = true
            }
        }
        // Popup places its own matching alignment point on its parent's, for example its bottom
        // center on the bottom center for Down. The offset then moves it past that edge by the
        // gap, provided its real size matches popSizePx or popWidth.
        val centerStart = when (orientation) {
            PopOrientation.Start -> Alignment.CenterStart
            PopOrientation.End -> Alignment.CenterEnd
            PopOrientation.Up -> Alignment.TopCenter
            PopOrientation.Down -> Alignment.BottomCenter
        }
        // The Popup exists only while the flag is set, so closing it drops everything remembered
        // inside popContent.
        if (showPop.value) {
            Popup(
                alignment = centerStart,
                offset = popOffset.value,
                onDismissRequest = { showPop.value = false }
            ) {
                AppTheme {
                    Box(
                        modifier = Modifier
                            .then(
                                if (popSize.height.isSpecified) {
                                    with(density) {
                                        // When both dimensions are given and the width is nonzero,
                                        // the popup is forced to exactly popSize.
                                        if (popSize.width.isSpecified && popSize.width != 0.dp) {
                                            Modifier.requiredSize(
                                                DpSize(
                                                    popSize.width,
                                                    popSize.height,
                                                )
                                            )
                                        } else {
                                            // If no width or a zero width is given, the popup uses
                                            // the stored px width, converted back to dp.
                                            Modifier.requiredWidth(popWidth.intValue.toDp())
                                        }.then(
                                            Modifier
                                                .requiredHeight(popSize.height)
                                        )
                                    }
                                } else {
                                    Modifier.requiredHeight(height = 300.dp)
                                }
                            ),
                    ) {
                        popContent {
                            showPop.value = false
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shorthand for PopBox with the popup placed below the anchor.
 */
@Composable
fun PopDownBox(
    modifier: Modifier = Modifier,
    popSize: DpSize,
    gap: Dp = 0.dp,
    content: @Composable ((showPopRequest: () -> Unit) -> Unit),
    popContent: @Composable (showPopRequest: () -> Unit) -> Unit,
) {
    PopBox(modifier, popSize, gap, PopOrientation.Down, content, popContent)

}

/**
 * Shorthand for PopBox with the popup placed above the anchor.
 */
@Composable
fun PopUpBox(
    modifier: Modifier = Modifier,
    popSize: DpSize,
    gap: Dp = 0.dp,
    content: @Composable ((showPopRequest: () -> Unit) -> Unit),
    popContent: @Composable (showPopRequest: () -> Unit) -> Unit,
) {
    PopBox(modifier, popSize, gap, PopOrientation.Up, content, popContent)

}
