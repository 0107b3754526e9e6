/*
 * Lays out a header box above a body sheet that the user drags vertically between two anchors,
 * with a light grey background behind both. One AnchoredDraggableState holds the drag offset, and
 * every derived value comes from it: the header's scale and the body's downward shift. At the
 * start anchor (offset 0) the header is drawn at 1.5x and the body sits unshifted. Dragging toward
 * the end anchor shrinks the header to 1.0x and pushes the body down.
 */
package com.telletro.kds.ui.widget

import androidx.compose.animation.core.tween
import androidx.compose.animation.rememberSplineBasedDecay
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.anchoredDraggable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.telletro.kds.util.log.LocalLog
import kotlin.math.roundToInt

private const val TAG = "DraggableExample"

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun WidgetDragHeaderContainer(
    modifier: Modifier = Modifier,
    headerHeight: Dp = 300.dp,
    topOffset: Dp = 0.dp,
    header: @Composable BoxScope.() -> Unit,
    body: @Composable BoxScope.() -> Unit,
) {
    val density = LocalDensity.current
    val screenHeight = (LocalContext
        .current.resources.displayMetrics.heightPixels)
    val slideRange = with(density) { headerHeight.toPx() }
    // The slide range is two thirds of the header height; for example, a 300dp header gives a
    // 200dp range.
    val headerSlideRange = slideRange * 2 / 3
    // Sizes the body to fill the screen below the top offset and below the third of the header
    // that never slides. For example, a 2400px screen at density 3 with a 900px header gives 2400
    // - 0 - 300 = 2100px.
    val bodyHeight = with(density) {
        (screenHeight - topOffset.toPx() - (headerHeight.toPx() - headerSlideRange)).toDp()
    }
    // The anchors are remembered without keys, so later changes to headerHeight or density do not
    // move them.
    val anchors = remember {
        DraggableAnchors {
            DragValue.Start at 0f
            DragValue.End at headerSlideRange
        }
    }
    val decaySpec = rememberSplineBasedDecay<Float>()
    // A release snaps to the nearer anchor once past half the distance, or follows a fling faster
    // than 125dp per second.
    val state = remember {
        AnchoredDraggableState(
            initialValue = DragValue.Start,
            positionalThreshold = { distance: Float -> distance * 0.5f },
            velocityThreshold = { with(density) { 125.dp.toPx() } },
            snapAnimationSpec = tween(),
            decayAnimationSpec = decaySpec,
            anchors = anchors
        )
    }

    val headerScale by remember {
        derivedStateOf {
            // The scale falls linearly from 1.5 at offset 0 to 1.0 at the end anchor. For example,
            // at a 600px range with a 300px offset the scale is 1.5 - 0.25 = 1.25.
            1.5f - state.requireOffset() / headerSlideRange * 0.5f
        }
    }
    val radius = 20.dp
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.LightGray),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .scale(headerScale)
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .height(headerHeight),
            contentAlignment = Alignment.TopStart
        ) {
            header()
        }
        LocalLog.d(TAG, "SwipeHeader: scale = $headerScale ; ${state.requireOffset()}")
        Box(
            modifier = Modifier
                .offset {
                    // Maps the drag offset onto a shift that stops one corner radius short of the
                    // slide range. For example, with a 600px range and a 20dp radius at density 3
                    // (60px), the end anchor shifts the body 540px.
                    IntOffset(
                        x = 0,
                        y = ((headerSlideRange - radius.toPx())
                                * state.requireOffset() / headerSlideRange).roundToInt()
                    )
                }
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(bodyHeight)
                .background(Color.White, RoundedCornerShape(radius, radius, 0.dp, 0.dp))
                .anchoredDraggable(
                    state = state,
                    orientation = Orientation.Vertical
                ),
            contentAlignment = Alignment.TopStart
        ) {
            body()
        }
    }

}
