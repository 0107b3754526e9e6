/*
 * Three Compose tab-row widgets. PagerTabIndicator takes the TabPosition list that a TabRow hands
 * to its indicator and draws a bar on a Canvas that follows a PagerState, sliding and stretching
 * towards the neighbouring tab while the pager is dragged. WidgetTabRow keeps its own selected
 * index, animates an underline under the chosen tab's content and reports clicks through onChange.
 * WidgetSimpleTabRow keeps no selection of its own: it highlights the caller's selectedIndex, so
 * the caller must pass back the index it gets from onChange before the highlight moves.
 */
package com.telletro.kds.ui.widget

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Tab
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import com.telletro.kds.ui.style.NormalText
import com.telletro.kds.ui.style.ColorDRed
import com.telletro.kds.ui.style.enableHorizontalScroll
import com.telletro.kds.ui.style.silenceClick
import kotlin.math.abs

/**
 * Worked example: for a 100dp tab at left 0 with widthFraction 0.6, the bar is 60dp wide and
 * starts at 20dp. Halfway to a next tab at left 100dp (offset 0.5), it starts at 70dp and is 90dp
 * wide.
 */
@Composable
fun PagerTabIndicator(
    tabPositions: List<TabPosition>,
    pagerState: PagerState,
    color: Color = Color.Red,
    widthFraction: Float = 0.6f,
    height: Dp = 5.dp
) {
    // rememberUpdatedState hands the latest pager values to each recomposition. PagerState keeps
    // the fraction between -0.5 and 0.5, and its sign gives the drag direction.
    val currentPage by rememberUpdatedState(pagerState.currentPage)
    val offset by rememberUpdatedState(pagerState.currentPageOffsetFraction)
    // currentPage must be a valid index into tabPositions, or this throws. A neighbour is null at
    // either end of the list, which keeps the bar on the current tab there.
    val currentTab = tabPositions[currentPage]
    val previosTab = tabPositions.getOrNull(currentPage - 1)
    val nextTab = tabPositions.getOrNull(currentPage + 1)

    Canvas(Modifier.fillMaxSize()) {
        // The bar width comes only from the current tab's width; neighbour widths are never used.
        val indicatorWidth = currentTab.width.toPx() * widthFraction
        // Slide the indicator towards the neighbouring tab while the pager is being dragged
        val offsetTabX = if (offset > 0 && nextTab != null) {
            // A positive offset moves the left edge towards the next tab in proportion to the
            // drag.
            lerp(currentTab.left, nextTab.left, offset).toPx()
        } else if (offset < 0 && previosTab != null) {
            // The offset is negated so the lerp fraction stays positive when moving towards the
            // previous tab.
            lerp(currentTab.left, previosTab.left, -offset).toPx()
        } else {
            currentTab.left.toPx()
        }
        // Half the unused width is added to centre the bar. With width 100dp and fraction 0.6,
        // that is (1 - 0.6) / 2 * 100 = 20dp.
        val indicatorStart = offsetTabX + currentTab.width.toPx() * (1 - widthFraction) / 2

        // The bar sits on the bottom edge of the canvas. Its width grows by |offset|, so it
        // reaches up to 1.5 times its rest width mid-drag. The 50px radius gives it rounded ends.
        drawRoundRect(
            color = color,
            topLeft = Offset(
                x = indicatorStart,
                y = this.size.height - height.toPx()
            ),
            size = Size(
                width = indicatorWidth + abs(offset) * indicatorWidth,
                height = height.toPx()
            ),
            cornerRadius = CornerRadius(50f)
        )
    }

}

@Composable
fun <T> WidgetTabRow(
    modifier: Modifier = Modifier,
    height: Dp = 34.dp,
    data: List<T>,
    getTabText: @Composable (T) -> String,
    initialIndex: Int = 0,
    onChange: (Int, T) -> Unit
) {
    // remember has no key, so initialIndex is read only once. Later changes to it never move the
    // selection; only tab clicks do.
    val selIndex = remember { mutableIntStateOf(initialIndex) }
    val density = LocalDensity.current
    // Inside the indicator, the index is clamped to the last tab so a shorter data list does not
    // throw. The start animates over 250ms to left + (width - contentWidth) / 2. For example, a
    // tab at 100dp that is 80dp wide with 40dp of content gives 120dp.
    TabRow(
        selectedTabIndex = selIndex.intValue,
        modifier = modifier,
        indicator = {
            val currentTab = it[selIndex.intValue.coerceAtMost(it.lastIndex)]
            val indicatorWidth = currentTab.contentWidth
            val indicatorStart by animateDpAsState(
                targetValue = currentTab.left + (currentTab.width / 2f - currentTab.contentWidth / 2f),
                animationSpec = tween(
                    durationMillis = 250,
                    easing = FastOutSlowInEasing
                ), label = ""
            )
            TabRowDefaults.SecondaryIndicator(
                modifier = Modifier
                    .wrapContentSize(Alignment.BottomStart)
                    .offset {
                        // The offset lambda turns the animated Dp into pixels with the captured
                        // density.
                        IntOffset(
                            x = density.run { indicatorStart.roundToPx() },
                            y = 0
                        )
                    }
                    .width(indicatorWidth)
                    .height(2.dp), height = 4.dp, color = ColorDRed
            )
        },
        divider = {},
        containerColor = Color.Transparent,
        contentColor = Color.Red
    ) {
        data.forEachIndexed { idx, item ->
            val selected = selIndex.intValue == idx

            // Unselected tabs use a fixed grey; only the selected tab takes ColorDRed.
            val textColor = if (selected) ColorDRed else Color(0xff666666)
            // On a click, local state is updated before onChange runs, so the indicator moves even
            // if the caller does nothing.
            Tab(
                selected = selected,
                onClick = {
                    selIndex.intValue = idx
                    onChange(idx, item)
                },
                modifier = Modifier
                    .padding(horizontal = 6.dp)
                    .height(height)
            ) {
                TabText(
                    getTabText, item, textColor
                )
            }

        }

    }
}


/**
 * Label of one tab of WidgetTabRow, in the tab's current text colour.
 */
@Composable
private fun <T> TabText(getTabText: @Composable (T) -> String, item: T, color: Color) {
    NormalText(text = getTabText(item), color = color)
}

/**
 * Only onChange reports a click; the highlight changes only when the caller supplies a new
 * selectedIndex.
 */
@Composable
fun <T> WidgetSimpleTabRow(
    modifier: Modifier = Modifier,
    height: Dp = 34.dp,
    data: List<T>,
    getTabText: @Composable (T) -> String,
    selectedIndex: Int = 0,
    colors: TabColors = TabColors(),
    onChange: (Int, T) -> Unit
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .enableHorizontalScroll(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // State remembered in this loop belongs to the item's position in the loop, not to the
        // item itself.
        data.forEachIndexed { idx, item ->
            val density = LocalDensity.current
            val selected = idx == selectedIndex
            // The 100dp value is a placeholder width. The underline uses it until the label box is
            // first measured.
            val tabWidth = remember {
                mutableStateOf(100.dp)
            }
            val textColor = if (selected) colors.selectTextColor else colors.normalTextColor
            // Unselected tabs get a transparent line rather than none. That way every tab keeps
            // its 2dp underline row, and the labels stay level.
            val lineColor = if (selected) colors.selectTextColor else Color.Transparent
            Column(
                modifier = Modifier
                    .height(height)
                    .silenceClick { onChange(idx, item) },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // weight(1f) gives the label box the column height minus the 2dp underline. The
                // box's measured width becomes the underline width.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .onSizeChanged { it ->
                            with(density) {
                                // Writing the state recomposes the Spacer with the new width.
                                // onSizeChanged fires only when the measured size actually
                                // changes.
                                tabWidth.value = it.width.toDp()
                            }

                        },
                    contentAlignment = Alignment.Center
                ) {
                    NormalText(
                        modifier = Modifier.wrapContentWidth(Alignment.Start),
                        text = getTabText(item),
                        color = textColor
                    )
                }
                // Underline matches the measured width of the tab text
                Spacer(
                    modifier = Modifier
                        .width(tabWidth.value)
                        .height(2.dp)
                        .background(color = lineColor, shape = RoundedCornerShape(50))
                )
            }
        }
    }
}
