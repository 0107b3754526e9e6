/*
 * Lays out generic item lists as equal-width grids and adds single-select and multi-select state
 * on top. GridLayout pads the list with null cells up to a multiple of the column count, splits it
 * into rows and hands each real item with its flat index to a content lambda. SingleSelectGrid and
 * MultiSelectGrid wrap each cell in a clickable Box, keep the selection in remembered Compose
 * state and report changes through optional callbacks, while the caller's content draws the item
 * using the selected flag it is given. GridPrev is a preview that feeds four strings into both
 * grids.
 */
package com.telletro.kds.ui.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telletro.kds.ui.style.silenceClick
import com.telletro.kds.util.ext.log
import com.telletro.kds.util.log.LocalLog

/**
 * 组件：多选网格视图
 */
private const val TAG = "WidgetGrid"

@Preview
@Composable
fun GridPrev() {
    // 准备数据
    val dataList = mutableListOf<String>().also {
        // With four items and the default three columns, the single-select grid gets a second row
        // holding one item and two blank cells.
        repeat(4) { i -> it.add("string-${i}") }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        Text("测试单选")
        SingleSelectGrid(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            list = dataList,
        ) { item, isSelect, index ->

        }

        Text("测试多选")
        // columns = 1 puts each string on its own row, so GridLayout adds no padding here.
        MultiSelectGrid(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            list = dataList,
            columns = 1,
            onCheckChange = {
                LocalLog.d(TAG, "MultiCheckGrid: onCheckChange=${it.log()}")
            },
        ) { it, isSelect ->

        }
    }
}

@Composable
fun BoxScope.TestItem(item: String, isSelect: Boolean) {
    // align(Alignment.Center) comes from the enclosing BoxScope, which is why TestItem is declared
    // as an extension on it.
    Box(
        modifier = Modifier
            .height(80.dp)
            .background(if (isSelect) Color.Red else Color.LightGray)
            .align(Alignment.Center)
    ) {
        Text(text = item, modifier = Modifier)
    }
}

// 通用表格组件
@Composable
fun <T> SingleSelectGrid(
    modifier: Modifier = Modifier,
    list: List<T>,
    columns: Int = 3,
    spacing: Dp = 5.dp,
    initialIndex: Int = 0,
    onSelectChange: ((Int, T) -> Unit)? = null,
    content: @Composable BoxScope.(T, Boolean, Int) -> Unit
) {
    // 选中的Index，list变化时清空
    val checkIndex = remember (initialIndex, list) {
        // Keyed on initialIndex and list, so a new list instance or a new initial index drops the
        // user's pick and restarts from initialIndex. With the default 0 the first cell shows as
        // selected, and an index outside the list leaves no cell selected.
        mutableIntStateOf(initialIndex)
    }

    // GridLayout yields the flat index and the item, and each becomes one clickable Box whose
    // BoxScope the caller's content draws into.
    GridLayout(modifier = modifier, list = list, columns = columns, spacing = spacing) { index, priceItem ->
        val isSelect = index == checkIndex.intValue
        Box (
            modifier = Modifier
                .silenceClick {
                    // The state is written before the callback runs, so the callback reports the
                    // index that is now shown as selected.
                    checkIndex.intValue = index
                    onSelectChange?.invoke(checkIndex.intValue, priceItem)
                }
        ) {
            content(priceItem, isSelect, index)
        }
    }
}

// 通用表格组件
@Composable
fun <T> MultiSelectGrid(
    modifier: Modifier = Modifier,
    list: List<T>,
    columns: Int = 3,
    checkedIndexes: List<Int> = emptyList(),
    onCheckChange: ((List<Int>) -> Unit)? = null,
    content: @Composable BoxScope.(T, Boolean) -> Unit
) {
    // 选中的Index，checkedIndexes变化时重置
    val checkIndex = remember (checkedIndexes) {
        // Copies checkedIndexes into a snapshot list so that toggles recompose the grid. A new
        // checkedIndexes instance replaces this list and discards any toggles made since.
        mutableStateListOf<Int>().also {
            it.addAll(checkedIndexes)
        }
    }

    // Spacing is fixed at 10.dp here, because this grid takes no spacing parameter.
    GridLayout(modifier = modifier, list = list, columns = columns, spacing = 10.dp) { index, priceItem ->
        val isSelect = checkIndex.contains(index)
        Box (
            modifier = Modifier
                .silenceClick {
                    // Toggles the tapped index: it is removed if present, otherwise appended, so
                    // the list keeps click order rather than sorted order.
                    if (checkIndex.contains(index)) {
                        checkIndex.remove(index)
                    } else {
                        checkIndex.add(index)
                    }
                    // The callback receives the grid's own state list rather than a copy, so its
                    // contents keep changing with later taps.
                    onCheckChange?.invoke(checkIndex)
                }
        ) {
            content(priceItem, isSelect)
        }
    }
}

// 创建 Grid 布局组件（带空白填充）
@Composable
fun <T> GridLayout(
    modifier: Modifier = Modifier,
    list: List<T>,
    columns: Int = 3,
    spacing: Dp = 5.dp,
    content: @Composable BoxScope.(index: Int, item: T) -> Unit
) {
    // 计算需要填充的空位
    val paddedList = list.toMutableList<T?>()
    // Example: 4 items in 3 columns gives remainder 1, so 2 nulls are appended and the rows become
    // [a, b, c] and [d, null, null].
    val remainder = list.size % columns

    if (remainder != 0) {
        val paddingCount = columns - remainder
        repeat(paddingCount) { paddedList.add(null) }
    }

    val itemsWithPadding = paddedList.chunked(columns)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(spacing)
    ) {
        // Continuing the example, d sits at rowIndex 1 and colIndex 0, so content gets 1 * 3 + 0 =
        // 3, its position in list.
        itemsWithPadding.forEachIndexed { rowIndex, rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(spacing)
            ) {
                // Every cell, blank or not, takes weight 1f, so items in a short last row keep the
                // same width as those above instead of stretching.
                rowItems.forEachIndexed { colIndex, item ->
                    if (item == null) {
                        // 空白点位
                        Spacer(modifier = Modifier.weight(1f))
                    } else {
                        Box(
                            modifier = Modifier.weight(1f),
                            contentAlignment = Alignment.Center
                        ) {
                            // The index comes from the cell position, so duplicate items each get
                            // their own index.
                            this.content(rowIndex * columns + colIndex, item)
                        }
                    }
                }
            }
        }
    }
}
