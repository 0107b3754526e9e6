/*
 * Builds scroll-wheel pickers in Compose: ColumnWheel turns any list into a snapping LazyColumn
 * whose centred row is the selection, and LocalTimePicker lines up three of them for hour, minute
 * and TimeType. ColumnWheel either pads a short list with Fill items or repeats a long list a
 * hundred times so it seems endless, then maps each virtual row back to the list with a modulo. A
 * snapshotFlow on the list state reports a new value each time scrolling settles on a whole row,
 * and the same selectIndex state drives both the callback and the fading of rows around the
 * centre.
 */
package com.telletro.kds.ui.widget.picker

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telletro.kds.ui.style.grayBorder
import com.telletro.kds.util.log.LocalLog
import kotlin.math.abs


/**
 * Used as the log tag for the selection trace written in ColumnWheel.
 */
private const val TAG = "ColumnTest"
/**
 * Fade step per row of distance from the selected row: distance 1 gives alpha 1.0 and distance 2
 * gives 0.2.
 */
private const val baseAlphaDiff = .8f

/**
 * Hour values 1 to 12; LocalTimePicker looks up the initial hour here with indexOf.
 */
private val HOURS = arrayListOf<Int>().apply { for (i in 1..12) add(i) }
/**
 * Minute values 0 to 59, shown zero-padded by LocalTimePicker.
 */
private val MINUTES = arrayListOf<Int>().apply { for (i in 0..59) add(i) }


// 测试UI
@Composable
private fun ColumnPickerTest() {
    // Exercises both ColumnWheel modes: words (7 items, count 5) scrolls as a repeated list, and
    // words2 (2 items, count 3) is padded with Fill rows.
    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.White), contentAlignment = Alignment.Center) {

        // 用来测试功能的数据集合
        val words = listOf("hello", "world", "how", "are", "you", "i", "am")
        // Has fewer items than its wheel's count of 3, so it takes the padded path.
        val words2 = listOf("hello", "world")

        Row(
            modifier = Modifier.grayBorder(), horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            ColumnWheel(data = words, count = 5, onValueChange = {
                LocalLog.e("AAAA", "onValueChange=$it")
            }, itemLayout = { isSel, txt ->
            })

            ColumnWheel(data = words2, count = 3, onValueChange = {

            }) { isSel, txt ->
            }
        }
    }
}


/**
 * Draws one TimeType label, white on black when selected and in translucent grays otherwise.
 */
@Composable
private fun WidgetTimeType(modifier: Modifier = Modifier, type: TimeType, isSelected: Boolean) {
    val selectedBack = if (isSelected) Color.White else Color(0x99999999)
    val selectedTextColor = if (isSelected) Color.Black else Color(0x66666666)

    Box(
        modifier = modifier.background(selectedBack),
        contentAlignment = Alignment.Center
    ) {
        Text(text = "$type", color = selectedTextColor)
    }
}

/**
 * 根据[initTime]的数据源返回一个可滚动的时间选择器
 *
 * ### 注意 [initTime] 必须回调非空对象
 */
@Composable
fun LocalTimePicker(
    modifier: Modifier = Modifier,
    initTime: () -> TimeVo,
    count: Int = 5,
    itemHeight: Dp = 30.dp,
    onValueChange: (TimeVo) -> Unit,
    itemLayout: @Composable (Boolean, String) -> Unit,
) {
    // initTime is called again on each recomposition, and each wheel below reports a copy of this
    // value with only its own field changed.
    val time = initTime()
    Row(modifier, horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
        // The index comes from indexOf, so the stored hour must be one of 1 to 12 to match a row.
        ColumnWheel(modifier = Modifier.weight(1f), data = HOURS, index = HOURS.indexOf(time.hour),
            count = count, itemHeight = itemHeight, onValueChange = { hour: Int ->
            onValueChange(time.copy(hour = hour))
        }) { isSelected, item ->
            itemLayout.invoke(isSelected, item)
        }

        ColumnWheel(modifier = Modifier.weight(1f),
            data = MINUTES, index = MINUTES.indexOf(time.minute), count = count, itemHeight = itemHeight, itemText = {
            if (it < 10) "0$it" else "$it"
        }, onValueChange = { minutes: Int ->
            onValueChange(time.copy(minute = minutes))
        }) { isSelected, item ->
            itemLayout.invoke(isSelected, item)
        }

        val timeType = TimeType.entries
        ColumnWheel(
            modifier = Modifier.weight(1f),
            data = timeType,
            index = timeType.indexOf(time.timeType),
            count = count,
            itemHeight = itemHeight,
            onValueChange = {
                onValueChange(time.copy(timeType = it))
            }
        ) { isSelected, item ->
            itemLayout.invoke(isSelected, item)
        }
    }
}


/**
 * 滚轮选择功能
 *
 * @param modifier 自定义参数
 * @param data 数据源
 * @param count 选择器的总个数（包含选中项）
 * @param index 当前选中的项的数据源index
 * @param itemHeight 每一项的高度，默认50dp
 * @param itemText 若[data]不是[String]的话，需要该方法返回文本
 * @param onValueChange 回调选中的条目数据
 * @param itemLayout 自定义最终布局的回调方法
 *
 * ### 说明：如果使用了可变类型并加了监听比如？[mutableStateOf]，数据变化了需要刷新则使用[remember]，若是变化了无所谓，不用刷新，则不写
 *
 */
@Composable
fun <T> ColumnWheel(
    modifier: Modifier = Modifier,
    data: List<T>,
    index: Int = 0,
    count: Int = 3,
    itemHeight: Dp = 50.dp,
    itemText: ((T) -> String)? = { "$it" },
    onValueChange: (T) -> Unit,
    itemLayout: @Composable ((isSelected: Boolean, text: String) -> Unit),
) {
    // LaunchedEffect is keyed only on listState, so the latest callback is read through this state
    // without restarting the collector.
    val _onValueChange by rememberUpdatedState(onValueChange)
    val isFill = data.size < count      // 判断是否需要填充补白（即数据源不足以填满滚动选择器）

    val itemHeightPx = with(LocalDensity.current) { itemHeight.roundToPx() }
    // Rows above or below the centre row: count 5 gives 2 and count 3 gives 1, with a floor of 1.
    val padItemCount = maxOf(1, (count - 1) / 2)

    // 冗余数据（在展开成一个长长的线形布局时，不可见的左右两端添加填充部分）
    val cvtData = remember(data) {
        // Keyed on data alone, so isFill and padItemCount are taken from the composition that
        // first built or rebuilt this list.
        val localData = ArrayList<WheelItem>(data.map { WheelItem.Real(it) })
        // 不够填充的话，进行填充
        if (isFill) {
            repeat(padItemCount) { localData.add(WheelItem.Fill) }
            // Fill rows go at both ends so the first and last real items can still reach the
            // centre row.
            repeat(padItemCount) { localData.add(0, WheelItem.Fill) }
        }

        return@remember localData
    }

    val dataCount = cvtData.size  // 数据源大小，非真实数据大小

    // A long list is repeated 100 times to look endless; a padded list is shown once with no wrap.
    val totalItemCountVir = if (isFill) dataCount else (dataCount * 100)  // 模拟，实际数据源为0~[dataCount]-1
    // 设置初次滚动的位置
    val initialFirstVisibleItemIndex = if (isFill) index else {
        // Starts in the middle copy with the chosen item centred; for 60 minutes with count 5 and
        // index 30 that gives 3000 + 30 - 2 = 3028, and the centre row 3030 maps to 3030 % 60 =
        // 30.
        maxOf(0, (totalItemCountVir / 2) + index - padItemCount)
    }


    // Holds the virtual index of the centred row, which is the first visible row plus
    // padItemCount.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex)

    // 通过监听滚动的变化获取[事件源]项（即选择的项）
    var selectIndex by remember { mutableIntStateOf(initialFirstVisibleItemIndex + padItemCount) }

    // 滚动回调之 (滚动到新的index回调)
    LaunchedEffect(listState) {
        // snapshotFlow emits the current offset at once, so the initial selection is also
        // reported; after that, a zero offset means the snap has landed exactly on a row.
        snapshotFlow { listState.firstVisibleItemScrollOffset }.collect { scrollValue ->
            if (scrollValue != 0) return@collect  // 只有当到达新的坐标位置时，才会出现[scrollValue]为0的情况


            val firstVisibleItemIndex = listState.firstVisibleItemIndex  // 实际数据二维化的位置
            // The centre row is the first visible row plus padItemCount; rows outside the virtual
            // range are ignored.
            val selectItemIndexTmp = firstVisibleItemIndex + padItemCount

            // 真实展示的时候
            if (selectItemIndexTmp < padItemCount || selectItemIndexTmp - padItemCount > totalItemCountVir - 1) {
                return@collect
            }

            // The modulo maps the virtual row back into cvtData, for example 3030 % 60 = 30; in
            // padded mode the index is already in range, and the real item there is what
            // onValueChange receives.
            val selectItemIndex = selectItemIndexTmp % dataCount      // 实际数据展示的位置坐标

            // Updating this state recomposes the rows so the highlight and the fading follow the
            // new centre.
            selectIndex = selectItemIndexTmp

            LocalLog.v(TAG, "_____________________________________")
            LocalLog.e(TAG, "selectItemIndexTmp: $selectItemIndexTmp  selectIndex：$selectIndex")
            LocalLog.e(TAG, "【真实数据】selectItemIndex=$selectItemIndex")
            LocalLog.d(TAG, "dataCount=$dataCount")
            LocalLog.w(TAG, "scrollValue=$scrollValue")
            LocalLog.v(TAG, "_____________________________________")

            // 滚动结束后回调
            _onValueChange((cvtData[selectItemIndex] as? WheelItem.Real<*>)?.item!! as T)
        }
    }

    // 遮罩
    Box(
        modifier = modifier
            .width(100.dp)
            .height(itemHeight * count),
        contentAlignment = Alignment.TopStart
    ) {
        // A highlight strip one row high at the centre; the LazyColumn is drawn after it, so rows
        // appear on top of it.
        Box(
            Modifier
                .fillMaxWidth()
                .height(itemHeight)
                .align(Alignment.Center)
                .background(Color(0xFFFFF5D8)),
            contentAlignment = Alignment.TopStart
        ) {    // 框出中间
        }

        // The outer Box is count rows high, so count rows show at a time, and the snap fling
        // behavior settles each fling on a row edge.
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            flingBehavior = rememberSnapFlingBehavior(lazyListState = listState)
        ) {
            items(totalItemCountVir) {
                // The position within cvtData for this virtual row, so every copy of the list
                // draws the same items.
                val layoutIndex = it % dataCount
                val alphaLen = abs(selectIndex - it)
                // Distance 1 gives 1 - 0 = 1.0, distance 2 gives 1 - 0.8 = 0.2; distance 0 takes
                // the selected branch and does not use this value.
                val alpha = 1f - (alphaLen - 1) * baseAlphaDiff

                Column(
                    modifier = Modifier
                        .height(itemHeight)
                        .padding(horizontal = 8.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    when (val item = cvtData[layoutIndex]) {
                        is WheelItem.Fill -> {
                            // Padding rows are never drawn as selected and show a fixed
                            // placeholder text.
                            itemLayout(false, "*")
                        }

                        is WheelItem.Real<*> -> {
                            when (alphaLen) {
                                0 -> {      // [0]
                                    // Distance 0 is the centred row; itemText converts non-String
                                    // items, and without it toString is used.
                                    if (itemText == null) itemLayout(true, item.item.toString())
                                    else itemLayout(true, itemText(item.item as T))
                                }

                                else -> {   // [1,2,3...]
                                    // Rows away from the centre are wrapped in a Box faded by
                                    // their distance from selectIndex.
                                    val modifier = Modifier.alpha(alpha)
                                    Box(modifier) {
                                        if (itemText == null) itemLayout(false, item.item.toString())
                                        else itemLayout(false, itemText(item.item as T))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
