/*
 * Draws the processing view of the kitchen screen and the dialogs used on it. ProcessOrdersPage
 * works out a cell size from the available space and the view model's row and column counts. It
 * then shows, in priority order, a disconnect card, a missing print-theme prompt, an empty state
 * or the paged order grid, where each pager page shows its own slice of processingOrders beside an
 * optional dish-counts column. Order, dish, attribute and sub-attribute rows take their colours,
 * strike-through and status marks from snapshot state held on the entity objects, so they
 * recompose when that state changes. Taps go out through nullable callbacks that take the item, a
 * quantity and a return flag: -1.0 with true returns a fully processed row, and a quantity above
 * one first opens a counter dialog that closes itself once the processed amount reaches the total.
 */
package com.telletro.kds.ui.page.process

import android.content.res.Resources
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.DisconnectCard
import com.telletro.kds.ui.widget.NoDataUi
import com.telletro.kds.ui.widget.NoPrintTheme
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.material3.Text
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.types.LanguageCode
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.widget.CustomDensity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.res.painterResource
import com.telletro.kds.ui.widget.CustomButton
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.telletro.kds.ui.widget.LazyColumnScrollbar
import com.telletro.kds.ui.widget.ScrollbarSettings
import com.telletro.kds.data.entity.KeyboardPressBean
import com.telletro.kds.data.entity.KeyboardPressEnum
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.draw.scale
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import com.telletro.kds.ui.style.ThemeColor
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.ui.layout.onGloballyPositioned
import com.telletro.kds.ui.theme.Orange
import com.telletro.kds.ui.widget.KDSDialog
import com.telletro.kds.ui.widget.KdsButton
import com.telletro.kds.ui.widget.KdsCounter
import com.telletro.kds.ui.widget.KdsIcon
import com.telletro.kds.ui.widget.KdsImage
import com.telletro.kds.ui.widget.KdsText
import com.telletro.kds.ui.widget.roundedFlexibleHeight
import androidx.compose.animation.animateContentSize
import androidx.compose.material3.IconButton
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.State
import com.telletro.kds.global.common.types.FontSizeTypeEnum
import com.telletro.kds.ui.widget.modifier.stableClickable
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.telletro.kds.global.common.types.KdsStateEnum
import com.telletro.kds.ui.widget.AddDishLabel
import com.telletro.kds.ui.widget.AddTimeLabel
import com.telletro.kds.util.TimeUtils
import android.content.Context
import android.content.res.Configuration
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import com.telletro.kds.global.common.types.SpecialActionTypeEnum
import androidx.compose.runtime.MutableState

/**
 * Entry point of the processing view. goSetting is reached only from the missing print-theme card,
 * and processingGridScroll is handed to the vertical pager, so the caller owns the page position.
 */
@Composable
fun ProcessOrdersPage(
    vmHomeState: HomeUiStateViewModel,
    vmOrder: HomeOrderViewModel,
    processingGridScroll: PagerState,
    goSetting: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val mainViewModel = LocalMainViewModel.current
    // Read through the State delegate, so a replaced Resources instance recomposes the page. The
    // value is nullable here and is force-unwrapped when orders are shown, so it must be set by
    // then.
    val resources by mainViewModel.resources

    // Both flows are collected as state. Each emission recomposes this function and can switch
    // which of the four branches below is drawn.
    val isReconnect by vmHomeState.isReconnect.collectAsState()
    val currentPrintTheme by vmHomeState.printTheme.collectAsState()

    // The padding modifier comes before the constraints are taken, so maxHeight and maxWidth below
    // already exclude the 10dp on each side.
    BoxWithConstraints( // 获取父容器尺寸
        modifier = modifier
            .fillMaxSize()
            .padding(AppDesign.dp_10)
    ) {
        // The scope is bound to this composition, and work launched in it is cancelled when the
        // page leaves composition. It is passed down to the grid cells.
        val scope = rememberCoroutineScope()
        val maxHeightDp = maxHeight
        val maxWidthDp = maxWidth

        // A single 10dp vertical gap is taken off the total height before the height is split
        // between rows.
        val itemGapVDp = 5.dp + 5.dp  // 行和行之间间隔
        // This gap is subtracted once per column from the width, not once per gap between columns.
        val itemGapHDp = 10.dp        // 列和列之间间隔

        // Reading .value here subscribes the box, so changing the grid shape in the view model
        // recomputes the cell sizes. Both counts must be positive, because dividing a Dp by zero
        // gives a non-finite size.
        val rows = vmOrder.processingPageItemRows.value
        val columns = vmOrder.processingPageItemColumns.value

        // Example: a maxHeight of 700dp with 2 rows gives (700 - 10) / 2 = 345dp, which becomes
        // 345.5dp after the half-dp correction for rounding losses.
        val itemHeightDp = (maxHeightDp - itemGapVDp) / rows
        val itemFixHeightDp = itemHeightDp + 0.5.dp // 计算有差,加平均值

        // The width is split into columns + 1 shares, and the extra share becomes the fixed width
        // of the dish-counts column. Example: 1280dp with 3 columns gives (1280 - 30) / 4 =
        // 312.5dp, so the counts column is 313dp wide. The order columns themselves are sized by
        // the grid, not by this value.
        val itemWidthDp = ((maxWidthDp - itemGapHDp * columns) / (columns + 1))
        val itemFixWidthDp = itemWidthDp + 0.5.dp // 计算有差,加平均值

        // Branch order matters. A lost connection hides everything else, even existing orders, and
        // a null print theme hides orders even when the list is not empty.
        if (isReconnect) {
            DisconnectCard()
        }
        else if (currentPrintTheme == null) {
            NoPrintTheme(goSetting = { goSetting() })
        }
        else if (vmOrder.processingOrders.isEmpty()) {
            // The empty state is reached only when the connection is up and a print theme is set.
            NoDataUi(true)
        }
        else {
            // 堆先生产菜列表
            PageContentDatas(
                processingGridScroll,
                vmOrder,
                itemFixHeightDp,
                itemFixWidthDp,
                vmHomeState,
                resources!!,
                scope
            )
        }
    }
}

/**
 * Puts the pager and the dish-counts column in one top-aligned row with 10dp between them.
 * showDishCountsPosition 0 puts the counts column first and 1 puts it last. Any other value leaves
 * it out, so the pager takes the full width.
 */
@Composable
private fun PageContentDatas(
    processingGridScroll: PagerState,
    vmOrder: HomeOrderViewModel,
    itemFixHeightDp: Dp,
    itemFixWidthDp: Dp,
    vmHomeState: HomeUiStateViewModel,
    resources: Resources,
    scope: CoroutineScope
) {
    // Read once per composition of this row. A change in the view model recomposes the row and
    // moves the column.
    val showDishCountsPosition = vmOrder.showDishCountsPosition.value

    Row(modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top) {

        // Both placements build the same ItemProcessDishCounts with the fixed width computed by
        // the page, so moving it only changes the order of the children.
        if (showDishCountsPosition == 0) { // 左侧显示
            // 菜品总量模块
            ItemProcessDishCounts(
                vmOrder = vmOrder,
                vmHomeState = vmHomeState,
                modifier = Modifier
                    .fillMaxHeight()
                    .width(itemFixWidthDp),
            )
        }

        // weight(1f) gives the pager whatever width is left after the fixed-width counts column
        // and the row spacing.
        PageContentOrders(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
            state = processingGridScroll,
            vmOrder = vmOrder,
            itemHeight = itemFixHeightDp,
            vmHomeState = vmHomeState,
            resources = resources,
            scope = scope,
        )

        if (showDishCountsPosition == 1) { // 右侧显示
            // 菜品总量模块
            ItemProcessDishCounts(
                vmOrder = vmOrder,
                vmHomeState = vmHomeState,
                modifier = Modifier
                    .fillMaxHeight()
                    .width(itemFixWidthDp),
            )
        }
    }
}

/**
 * Hosts the order grid in a VerticalPager. Each page shows processingPageItemCount orders starting
 * at page × count, in a grid of processingPageItemColumns fixed columns with 10dp gaps. The page
 * count comes from the PagerState supplied by the caller, so pages past the end of the list render
 * an empty grid instead of failing.
 */
@Composable
private fun PageContentOrders(
    modifier: Modifier = Modifier,
    state: PagerState,
    vmOrder: HomeOrderViewModel,
    itemHeight: Dp,
    vmHomeState: HomeUiStateViewModel,
    resources: Resources,
    scope: CoroutineScope
) {
    VerticalPager(
        modifier = modifier,
        state = state,
    ) { page ->
        // Slice of the processing orders shown on this page
        val listCurrent by remember(vmOrder.processingOrders,vmOrder.processingPageItemCount.value, page) {
            derivedStateOf {
                // Example: 6 orders per page on page 2 gives start 12. With 14 orders, end is
                // min(18, 14) = 14 and the page shows orders 12 and 13. With 12 orders, start
                // equals end and the page is empty.
                val start = (page * vmOrder.processingPageItemCount.value)
                val end = ((start + vmOrder.processingPageItemCount.value).coerceAtMost(vmOrder.processingOrders.size))
                // end is 0 when the list is empty or the page size is 0. start >= end catches any
                // page past the last order, so subList never gets an out-of-range start.
                if (end == 0
                    || start>= end
                    || start >= vmOrder.processingOrders.size){
                    // A fresh empty list is returned instead of calling subList with equal bounds.
                    mutableStateListOf<ItemHomeOrder>()
                }else{
                    vmOrder.processingOrders.subList(start, end)
                }
            }
        }
        // The column count is read from the view model on every page composition. It is the same
        // value the page used to compute the counts-column width.
        LazyVerticalGrid(
            columns = GridCells.Fixed(vmOrder.processingPageItemColumns.value),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            modifier = Modifier.fillMaxSize(),
        ) {
            // Items are keyed by orderId, so a card keeps its remembered state, such as dialog
            // flags and scroll position, when orders ahead of it leave the slice. Lazy grids
            // reject duplicate keys, so orderId must be unique within a page. Each cell gets the
            // whole slice, its index and the cell height as a raw dp float.
            items(
                count = listCurrent.size,
                key = { listCurrent[it].bean.orderId },
                itemContent = { ProcessOrdersItemContent(listCurrent, itemHeight.value, vmHomeState, vmOrder, resources, scope)(this, it) }
            )
        }
    }
}

/**
 * Full-width banner with the recall string in bold black. The font size follows fontSizeType.size3
 * as the flow is collected.
 */
@Composable
fun OrderRecallTitle(homeUiStateViewModel: HomeUiStateViewModel){
    val main = LocalMainViewModel.current
    val resources by main.resources
    val font = homeUiStateViewModel.fontSizeType.collectAsState()
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color(0XFFE1E8FF))
            .padding(PaddingValues(vertical = 10.dp)),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = resources.getString(R.string.recall_text),
            style = TextStyle(
                color = Color.Black,
                fontSize = font.value.size3,
                fontWeight = FontWeight.Bold
            )
        )
    }
}

/**
 * Dialog for processing part of an attribute's quantity. It opens with the counter set to the
 * quantity still open. Confirm passes the parsed counter value to cutVegetables. Cancel, shown
 * only once something has been processed, passes it to cancelCutVegetables. Both then call
 * onDismiss, and the dialog also closes itself when the processed quantity reaches the total.
 */
@Composable
fun CutVegetablesAttrDialog(
    attr: ItemHomeOrderContent.Attr,
    homeUiStateViewModel: HomeUiStateViewModel,
    cutVegetables: (Double) -> Unit,
    cancelCutVegetables: (Double) -> Unit,
    onDismiss: () -> Unit,
) {
    val resources = LocalMainViewModel.current.resources.value
    // Quantity still left to process; a non-positive processed quantity counts as none.
    val availableCutVegetablesCount by remember(
        attr.originTotalQuality.doubleValue,
        attr.originProcessedQuality.doubleValue,
    ) {
        // toInt drops the fraction. Total 5.0 with 2.0 processed gives 3, and total 4.5 with 1.0
        // processed also gives 3. A processed value of -1.0 counts as 0, so a total of 5.0 gives
        // 5. The value is keyed on both quantities, so it is recomputed when either changes.
        mutableIntStateOf(
            (attr.originTotalQuality.doubleValue -
                    (if (attr.originProcessedQuality.doubleValue <= 0.0) 0.0 else attr.originProcessedQuality.doubleValue)
                    ).toInt()
        )
    }
    // Keyed on the remaining count, so any counter edit is discarded and reset to the new
    // remaining amount whenever the processed or total quantity changes while the dialog is open.
    var quantityProcessingText by remember(availableCutVegetablesCount) {
        mutableStateOf(availableCutVegetablesCount.toString())
    }
    var isShow by rememberSaveable { mutableStateOf(false) }
    // Not keyed, but derivedStateOf reads originProcessedQuality, so the Cancel button appears as
    // soon as the processed amount rises above zero.
    val isShowCancelButton by remember {
        derivedStateOf { attr.originProcessedQuality.doubleValue > 0.0 }
    }
    // Both flows are collected here and read inside the derived names below, so switching language
    // updates the title without reopening the dialog.
    val isBothLanguage = homeUiStateViewModel.isBothLanguage.collectAsState()
    val textLanguage = homeUiStateViewModel.textLanguage.collectAsState()

    // Primary title: English selects nameEn and any other language selects name. text2 below makes
    // the opposite choice and is shown only in bilingual mode.
    val text1 by remember {
        derivedStateOf {
            if (textLanguage.value == LanguageCode.English)
                attr.nameEn.value
            else
                attr.name.value
        }
    }
    val text2 by remember {
        derivedStateOf {
            if (textLanguage.value == LanguageCode.English)
                attr.name.value
            else
                attr.nameEn.value
        }
    }

    // Holds the counter's measured height so the summary panel beside it can match it. It starts
    // at 0dp, so the panel has no height until the counter has been laid out once. The write from
    // onGloballyPositioned then triggers the recomposition that applies it.
    val boxHeight = remember { mutableStateOf(0.dp) }
    val isFirstClickNumber = remember { mutableStateOf(true) }
    // Confirm and Cancel are disabled while the counter text is empty.
    val isEnableClick by remember {
        derivedStateOf { quantityProcessingText.isNotEmpty() }
    }

    // Closes the dialog once everything has been processed.
    LaunchedEffect(attr.originTotalQuality.doubleValue, attr.originProcessedQuality.doubleValue) {
        // The effect also runs on first composition. Opening the dialog for an attribute that is
        // already complete closes it at once, and processed equal to total counts as complete.
        if (attr.originTotalQuality.doubleValue <= attr.originProcessedQuality.doubleValue) {
            onDismiss()
        }
    }

    // usePlatformDefaultWidth = false lets the 800dp column below set the width instead of the
    // platform's default dialog width. Tapping outside or pressing back only calls onDismiss and
    // sends no quantity.
    Dialog(
        onDismissRequest = { onDismiss() },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The density is read inside this block and used to turn the counter's pixel height into
        // dp, so the conversion matches the density the dialog lays out with.
        CustomDensity {
            // Same layout as the dish dialog, without the remark, picture and unit an attribute
            // does not have.
            val density = LocalDensity.current
            val maxButtonSize = Dp.Unspecified
            // The column is a fixed 800dp wide and capped at 1000dp high. Clip and background
            // share one shape, so children stay inside the rounded corners.
            Column(
                modifier = Modifier
                    .width(800.dp)
                    .heightIn(max = 1000.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color.White, RoundedCornerShape(8.dp))
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 5.dp)
                ) {
                    KdsText(text = text1, fontWeight = FontWeight.Bold, fontSize = 24.sp)
                }
                // The second-language line is added only in bilingual mode. Otherwise the title
                // shows only the primary name, even when that name is empty.
                if (isBothLanguage.value) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(start = 10.dp, top = 5.dp, end = 10.dp, bottom = 10.dp)
                    ) {
                        KdsText(text = text2, fontWeight = FontWeight.Bold, fontSize = 20.sp, textAlign = TextAlign.Center)
                    }
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .wrapContentHeight()
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp, vertical = 5.dp)
                ) {
                    // This wrapper reports its laid-out height, which is mirrored onto the summary
                    // column next to it.
                    Box(
                        modifier = Modifier.onGloballyPositioned {
                            boxHeight.value = with(density) { it.size.height.toDp() }
                        }
                    ) {
                        // The counter is bound to the text state. numPad shows
                        // quantityProcessingText, maxMinusValue passes the remaining count, and
                        // the change callback stores the new text.
                        KdsCounter(
                            numPad = quantityProcessingText,
                            maxMinusValue = availableCutVegetablesCount,
                            showNumPad = false,
                        ) {
                            isFirstClickNumber.value = false
                            quantityProcessingText = it
                        }
                    }
                    Spacer(modifier = Modifier.padding(5.dp))
                    // The summary panel shows the pending quantity in large text with
                    // processed/total beneath it. Its height is the measured counter height.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(boxHeight.value)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Orange, RoundedCornerShape(8.dp)),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        KdsText(
                            text = quantityProcessingText,
                            fontWeight = FontWeight.Bold,
                            fontSize = 25.sp,
                            color = Color.White,
                            textAlign = TextAlign.Center
                        )
                        // Both values are truncated to whole numbers for display, so 2.0 processed
                        // of 5.0 shows as 2/5.
                        KdsText(
                            text = "${attr.originProcessedQuality.doubleValue.toInt()}/${attr.originTotalQuality.doubleValue.toInt()}",
                            fontWeight = FontWeight.Bold,
                            fontSize = 20.sp,
                            color = Color.White,
                        )
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .wrapContentHeight()
                        .fillMaxWidth()
                        .padding(vertical = 10.dp, horizontal = 5.dp)
                ) {
                    // Confirm parses the counter text. With "3", cutVegetables receives 3.0. Text
                    // that is not a number sends nothing, but the dialog still closes.
                    KdsButton(
                        isEnabled = isEnableClick,
                        onClick = {
                            quantityProcessingText.toDoubleOrNull()?.let { cutVegetables(it) }
                            onDismiss()
                        },
                        maxWidth = maxButtonSize,
                        screenFlexWidth = false,
                        colors = ButtonColors(Color.Green, Color.White, Color.Gray, Color.White)
                    ) {
                        KdsIcon(icon = R.raw.single_tick, tint = Color.White)
                        KdsText(text = resources.getString(R.string.confirm), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    }
                    // Right-hand group: the optional Cancel button and the always-enabled Dismiss
                    // button, with 5dp spacers between them.
                    Row(horizontalArrangement = Arrangement.SpaceBetween) {
                        if (isShowCancelButton) {
                            Spacer(modifier = Modifier.padding(5.dp))
                            // Same parse-then-close flow as Confirm, but the value goes to
                            // cancelCutVegetables.
                            KdsButton(
                                isEnabled = isEnableClick,
                                onClick = {
                                    quantityProcessingText.toDoubleOrNull()?.let { cancelCutVegetables(it) }
                                    onDismiss()
                                },
                                maxWidth = maxButtonSize,
                                screenFlexWidth = false,
                                colors = ButtonColors(Color.Red, Color.White, Color.Gray, Color.White)
                            ) {
                                KdsIcon(icon = R.raw.plus, tint = Color.White)
                                KdsText(text = resources.getString(R.string.cancel), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                        Spacer(modifier = Modifier.padding(5.dp))
                        // Dismiss is enabled whatever the counter holds. It only closes the
                        // dialog.
                        KdsButton(
                            isEnabled = true,
                            onClick = { onDismiss() },
                            maxWidth = maxButtonSize,
                            screenFlexWidth = false,
                            colors = ButtonColors(Color.Cyan, Color.White, Color.Gray, Color.White)
                        ) {
                            KdsText(text = resources.getString(R.string.dismiss), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Full-screen overlay for a cancelled dish: an icon, a hint text, and two buttons.
 */
@Composable
fun CancelDishCard(deleteProcessingOrder: () -> Unit, showDialog: () -> Unit) {
    val mainViewModel = LocalMainViewModel.current
    val resources = mainViewModel.resources.value
    // An 80%-opaque black backdrop that fills the card, with its content centred in both
    // directions.
    Column(modifier = Modifier
        .fillMaxSize()
        .background(color = Color.Black.copy(alpha = 0.8f))
        // Swallows taps so they do not reach the content underneath
        .clickable(indication = null,
            interactionSource = remember { MutableInteractionSource() },
            onClick = {}),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally) {
        Image(
            painter = painterResource(id = R.drawable.order_cancelled_icons),
            contentDescription = "",
            modifier = Modifier.size(AppDesign.dp_100)
        )
        Spacer(modifier = Modifier.height(AppDesign.dp_40))
        Text(
            text = resources.getString(R.string.order_cancel_hint_text),
            style = TextStyle(
                color = Color.White,
                fontSize = AppDesign.sp_28,
                fontWeight = FontWeight.Bold
            )
        )
        Spacer(modifier = Modifier.height(AppDesign.dp_30))
        // OK runs deleteProcessingOrder for the order this overlay covers.
        CustomButton(modifier = Modifier
            .width(AppDesign.dp_200)
            .height(AppDesign.dp_60),
            text = resources.getString(R.string.okay_text),
            onClick = { deleteProcessingOrder.invoke() },
        )
        Spacer(modifier = Modifier.height(AppDesign.dp_20))
        // View opens the cancelled-dish dialog through the showDialog callback. The overlay itself
        // stays as long as the condition in ItemProcessOrder holds.
        CustomButton(modifier = Modifier
            .width(AppDesign.dp_200)
            .height(AppDesign.dp_60),
            text = resources.getString(R.string.view_text),
            onClick = { showDialog.invoke() },

            )
    }
}

// 制作中订单卡片：头部、菜品内容、取消菜卡片及取消菜弹窗
@Composable
fun ItemProcessOrder(
    modifier: Modifier = Modifier,
    order: ItemHomeOrder,
    vmHomeUi: HomeUiStateViewModel,
    vmHomeOrder: HomeOrderViewModel,
    onOrderClick: ((ItemHomeOrder) -> Unit)? = null,
    onDishClick: ((ItemHomeOrderContent.Dish, Double, Boolean) -> Unit)? = null,
    onAttrClick: ((ItemHomeOrderContent.Attr, Double, Boolean) -> Unit)? = null,
    density: Density = LocalDensity.current,
) {
    // Resources from the main view model. They are passed to the header with !!, so they must be
    // set before a card is drawn.
    val type = LocalMainViewModel.current.resources.value
    // The scroll state is created here and passed into the dish list, so the list position belongs
    // to this card and is remembered with it.
    val listState: LazyListState = rememberLazyListState()

    // Severe timeout takes precedence over timeout, and an order with neither flag gets the
    // default header colour. The value is derived from the order's state, so the header recolours
    // as the flags change.
    val bgColor: Color by remember {
        derivedStateOf {
            if (order.orderIsSevereTimeout.value) {
                Color(0xFFFF4A4A)
            } else if (order.orderIsTimeout.value) {
                Color(0xFFFF7A00)
            } else {
                Color(0xFF54548D)
            }
        }
    }
    // 是否显示取消菜弹窗
    var showDialog by rememberSaveable { mutableStateOf(false) }
    // fontSizeType is passed to the header as the State itself, and the header reads .value where
    // it needs it.
    val fontSizeType = vmHomeUi.fontSizeType.collectAsState()
    // The card's size in pixels, updated by onSizeChanged and handed to CancelDishDialog. It stays
    // IntSize.Zero until the card has been measured once.
    var boxSize by remember { mutableStateOf(IntSize.Zero) }

    // Children of this Box are stacked in order, so the cancel overlay and the dialog trigger
    // placed after the content column draw over the order content.
    Box(
        modifier = modifier
            .background(Color.White, RoundedCornerShape(AppDesign.dp_10))
            .onSizeChanged { boxSize = it }
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
                ItemProcessOrderHeader(
                    bgColor,
                    order,
                    onOrderClick,
                    fontSizeType,
                    type!!,
                    vmHomeOrder
                )
                // The dish list is built by ItemProcessOrderScrollbarContent and drawn with
                // invoke(). It receives both tap callbacks, so dish and attribute taps reach the
                // card's caller.
                BoxWithConstraints {
                    ItemProcessOrderScrollbarContent(
                        listState,
                        order,
                        density,
                        vmHomeUi,
                        onDishClick,
                        onAttrClick,
                        vmHomeOrder
                    ).run { invoke() }
                }

        }
            /** 取消菜按钮卡片 */
            if (order.isCancelOrder.intValue == 0 && onDishClick != null) {
                // Remembered with the view model and order as keys, so CancelDishCard gets the
                // same lambda instance across recompositions and only a different order produces a
                // new one.
                val deleteProcessingOrder = remember(vmHomeOrder, order) {
                    { vmHomeOrder.deleteProcessingOrder(order) }
                }
                // No keys are needed here. The lambda writes showDialog through its delegated
                // state, so the first instance stays valid for the card's lifetime.
                val showDialogLambda = remember(
                    {
                        { showDialog = true }
                    }
                )
                // Drawn after the content column, so it covers the column and takes every tap on
                // the card.
                CancelDishCard(deleteProcessingOrder, showDialogLambda)
            }

            // rememberSaveable keeps the dialog open across activity recreation. onDismiss only
            // clears the flag, while the dialog's delete action goes to the view model.
            if (showDialog) {
                    // The card's measured pixel size and the density are passed through to the
                    // dialog content.
                    CancelDishDialog(
                        order,
                        vmHomeUi,
                        vmHomeOrder,
                        boxSize,
                        density,
                        onDismiss = remember({
                            { showDialog = false }
                        }),
                        deleteProcessingOrder = remember(
                            vmHomeOrder, order
                        ) {
                            { vmHomeOrder.deleteProcessingOrder(order) }
                        })
            }

    }

}

// Dish counts card: a header followed by a scrollable list of dish counts.
@Composable
fun ItemProcessDishCounts(
    modifier: Modifier = Modifier,
    vmOrder: HomeOrderViewModel,
    vmHomeState: HomeUiStateViewModel,
    density: Density = LocalDensity.current
){
    val mainVM = LocalMainViewModel.current
    val resources = mainVM.resources.value
    val listState = rememberLazyListState()
    val clip = RoundedCornerShape(AppDesign.dp_10)
    // Background and clip share the rounded shape, so the list and the bottom image are cut to the
    // card's corners.
    Box(modifier.background(Color.White, clip).clip(clip)) {
        Column(Modifier.fillMaxSize()) {
            // Header strip. The title is kept to one centred line and ellipsized when it is too
            // long.
            Box(Modifier.background(Color(0xFF515167)).fillMaxWidth()) {
                Text(
                    resources.getString(R.string.item_head_dish_counts), Modifier
                        .padding(top = 25.dp, bottom = 30.dp).fillMaxWidth(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                )
            }

            // The counts list is taken from the view model once per composition. It is passed both
            // to the visibility check and to the list content.
            val dishCounts = vmOrder.dishCounts.items

            BoxWithConstraints {
                // Show the bottom ellipse only when the list fills the available height.
                val scrollBottomImageVisible = remember {
                    // True only when the list has items and its viewport is at least as tall as
                    // the box's maximum height in pixels. Example: a maxHeight of 600dp at density
                    // 2.0 is 1200px, so the scrollbar and the ellipse stay off until the viewport
                    // reaches 1200px. An empty list never shows them.
                    derivedStateOf {
                        !dishCounts.isEmpty() &&
                            listState.layoutInfo.viewportSize.height >= with(density) { maxHeight.toPx() }
                    }
                }
                // The same flag drives the scrollbar, so the thumb only appears together with the
                // bottom ellipse.
                LazyColumnScrollbar(listState,
                    settings = ScrollbarSettings(
                        thumbUnselectedColor = Color(0xFFC6C6EC),
                        enabled = scrollBottomImageVisible.value,
                    )) {
                    // The list content is built with the shared listState, which is also what the
                    // scrollbar and the visibility check read.
                    DishCountsListContent(listState, dishCounts, vmHomeState, vmOrder)()
                }

                // Drawn after the list and aligned to the bottom centre, so it overlays the last
                // visible rows.
                if (scrollBottomImageVisible.value) {
                    Image(
                        painter = painterResource(R.drawable.bottom_ellipse_icons),
                        contentDescription = "",
                        modifier = Modifier.fillMaxWidth().wrapContentHeight()
                            .align(Alignment.BottomCenter),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }
    }
}

// Shows the order's ready time, styled with the current font size.
@Composable
fun OrderReadyTime(
    vmHomeUi: HomeUiStateViewModel,
    order: ItemHomeOrder,
) {
    val mainViewModel = LocalMainViewModel.current
    val resources by mainViewModel.resources
    val fontSizeType = vmHomeUi.fontSizeType.collectAsState()

    // Full-width strip with 10dp of padding on every side.
    val containerModifier =
        Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color(0xFF80CAFF))
            .padding(PaddingValues(10.dp))

    Box(
        modifier = containerModifier,
        contentAlignment = Alignment.Center,
    ) {
        // The label, one space, then the order's readyTime value, in bold black at the size3 font
        // setting.
        Text(
            text =
                resources.getString(R.string.head_order_ready_time) + " " + order.readyTime.value,
            style =
                TextStyle(
                    color = Color.Black,
                    fontSize = fontSizeType.value.size3,
                    fontWeight = FontWeight.Bold,
                ),
        )
    }
}

/**
 * 按键面板
 */
@Composable
fun CutVegetablesKeyboard(
    onKeyPressed: (KeyboardPressBean) -> Unit
) {
    // Each key bean is remembered, so the same instance is passed on every recomposition.
    // CutVegetablesButton keys its pointer handler on btn, so new instances would restart its
    // gesture detection.
    val key1 = remember { KeyboardPressBean("1", KeyboardPressEnum.PRESS_NUMBER) }
    val key2 = remember { KeyboardPressBean("2", KeyboardPressEnum.PRESS_NUMBER) }
    val key3 = remember { KeyboardPressBean("3", KeyboardPressEnum.PRESS_NUMBER) }

    val key4 = remember { KeyboardPressBean("4", KeyboardPressEnum.PRESS_NUMBER) }
    val key5 = remember { KeyboardPressBean("5", KeyboardPressEnum.PRESS_NUMBER) }
    val key6 = remember { KeyboardPressBean("6", KeyboardPressEnum.PRESS_NUMBER) }

    val key7 = remember { KeyboardPressBean("7", KeyboardPressEnum.PRESS_NUMBER) }
    val key8 = remember { KeyboardPressBean("8", KeyboardPressEnum.PRESS_NUMBER) }
    val key9 = remember { KeyboardPressBean("9", KeyboardPressEnum.PRESS_NUMBER) }

    // Zero has its own type so that its button is drawn at the wider dp_372 width.
    val key0 = remember { KeyboardPressBean("0", KeyboardPressEnum.PRESS_NUMBER_ZERO) }
    // The delete key's text is never drawn, because PRESS_DELETE buttons show an icon instead.
    val keyDelete = remember { KeyboardPressBean("-1", KeyboardPressEnum.PRESS_DELETE) }
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        // Four rows: three digits in each of the first three, then zero and delete. Rows are
        // spaced by dp_12 and keys by dp_10.
        Column(
            verticalArrangement = Arrangement.spacedBy(AppDesign.dp_12),
            horizontalAlignment = Alignment.Start
        ) {
            // 1 2 3
            Row(
                horizontalArrangement = Arrangement.spacedBy(AppDesign.dp_10),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Every button shares onKeyPressed, which receives the pressed bean.
                CutVegetablesButton(btn = key1, onClick = onKeyPressed)
                CutVegetablesButton(btn = key2, onClick = onKeyPressed)
                CutVegetablesButton(btn = key3, onClick = onKeyPressed)
            }

            // 4 5 6
            Row(
                horizontalArrangement = Arrangement.spacedBy(AppDesign.dp_10),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CutVegetablesButton(btn = key4, onClick = onKeyPressed)
                CutVegetablesButton(btn = key5, onClick = onKeyPressed)
                CutVegetablesButton(btn = key6, onClick = onKeyPressed)
            }

            // 7 8 9
            Row(
                horizontalArrangement = Arrangement.spacedBy(AppDesign.dp_10),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CutVegetablesButton(btn = key7, onClick = onKeyPressed)
                CutVegetablesButton(btn = key8, onClick = onKeyPressed)
                CutVegetablesButton(btn = key9, onClick = onKeyPressed)
            }

            // 0  x
            Row(
                horizontalArrangement = Arrangement.spacedBy(AppDesign.dp_10),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CutVegetablesButton(btn = key0, onClick = onKeyPressed)
                CutVegetablesButton(btn = keyDelete, onClick = onKeyPressed)
            }
        }
    }
}

/**
 * One key of the number pad. Its width and height depend on the key type. A press scales it to 0.9
 * over 100ms and colours the border and digit with ThemeColor, and a completed tap passes btn to
 * onClick. isEnable blocks taps only for PRESS_CONNECT; for other types it only adds the
 * translucent overlay.
 */
@Composable
fun CutVegetablesButton(isEnable: Boolean = true,btn: KeyboardPressBean, onClick: (KeyboardPressBean) -> Unit) {
    val mainViewModel = LocalMainViewModel.current
    // Resources are used only for the PRESS_CONNECT label.
    val resource by mainViewModel.resources
    val isPressed = remember { mutableStateOf(false) }
    // Remembered without keys, so both sizes are fixed by the btn of the first composition.
    val boxWidth = remember {
        if (btn.type == KeyboardPressEnum.PRESS_NUMBER_ZERO) AppDesign.dp_372 else AppDesign.dp_180
    }
    val boxHeight = remember {
        if (btn.type == KeyboardPressEnum.PRESS_CONNECT) AppDesign.dp_324 else AppDesign.dp_100
    }
    // Starts at full scale. The effect below animates it between 1 and 0.9.
    val scaleAnimator = remember { Animatable(1f)  }
    // Keyed on the pressed flag, so each change cancels any running animation and animates from
    // the current scale instead of snapping.
    LaunchedEffect(isPressed.value) {
        if (isPressed.value) {
            scaleAnimator?.animateTo(0.9f, animationSpec = tween(durationMillis = 100))
        } else {
            scaleAnimator?.animateTo(1f, animationSpec = tween(durationMillis = 100))
        }
    }
    // scale comes first in the chain, so the border, the background and the touch area all shrink
    // together while pressed.
    Box(
        modifier = Modifier
            .scale(scaleAnimator?.value!!)
            .width(boxWidth)
            .height(boxHeight)
            .border(
                width = if (btn.type == KeyboardPressEnum.PRESS_CONNECT) 0.dp else AppDesign.dp_2,
                color = if (isPressed.value) ThemeColor else
                    Color(0xffd2d2d2),
                shape = RoundedCornerShape(AppDesign.dp_20)
            )
            .background(
                color = if (btn.type == KeyboardPressEnum.PRESS_CONNECT) ThemeColor else Color.Transparent,
                shape = RoundedCornerShape(AppDesign.dp_20)
            )
            .pointerInput(isEnable , remember(isEnable,btn,onClick) {
                // The handler is remembered on isEnable, btn and onClick, and pointerInput is
                // keyed on isEnable and the handler. The gesture coroutine therefore restarts with
                // fresh values when any of them changes.
                PointerInputEventHandler pointerInputEvent@ {
                    if (btn.type == KeyboardPressEnum.PRESS_CONNECT) {
                        // A disabled connect key returns before installing a detector, so it
                        // ignores presses and never shows the pressed style.
                        if (!isEnable) return@pointerInputEvent
                            // onPress marks the key pressed, waits for release or cancellation,
                            // then clears the flag. onTap fires only for a completed tap, after
                            // release.
                            detectTapGestures(onPress = {
                        isPressed.value = true
                        tryAwaitRelease()
                        isPressed.value = false

                    }, onTap = {
                        onClick(btn);
                    })
                    }
                   else{
                        // Every other key type gets the same detector, installed whether or not
                        // isEnable is set.
                        detectTapGestures(
                            onPress = {
                                isPressed.value = true
                                tryAwaitRelease()
                                isPressed.value = false

                            },
                            onTap = {
                                onClick(btn)
                            },
                        )
                    }
                }
            }),
        contentAlignment = Alignment.Center
    ) {
        // Delete shows an icon that swaps while pressed. Connect shows the link label, dimmed when
        // disabled. Every other type shows btn.text.
        if (btn.type == KeyboardPressEnum.PRESS_DELETE) {
            Image(
                painter = painterResource(
                    id = if (isPressed.value) R.drawable.unlink_key_select_delete_icons else R.drawable.unlink_key_unselect_delete_icons),
                contentDescription = "",
                modifier = Modifier
                    .width(AppDesign.dp_40)
                    .height(AppDesign.dp_30)
            )
        } else {
            if (btn.type == KeyboardPressEnum.PRESS_CONNECT) {
                Text(
                    text = resource.getString(R.string.link_host_btn),
                    style = TextStyle(
                        color = if (!isEnable) Color.White.copy(alpha = 0.3f) else Color.White,
                        fontSize = AppDesign.sp_28,
                        fontWeight = FontWeight.W500
                    )
                )
            } else {
                Text(
                    text = btn.text,
                    style = TextStyle(
                        color = if (isPressed.value) ThemeColor else Color.Black,
                        fontSize = AppDesign.sp_40,
                        fontWeight = FontWeight.W500
                    )
                )
            }
        }
        // A translucent white layer over the whole key when it is disabled. It is drawn last, so
        // it covers the content.
        if (!isEnable) { // 遮罩
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White.copy(alpha = 0.3f))
            )
        }
    }

}

/**
 * Row for a custom dish. On the left are a completion icon and a name of up to two ellipsized
 * lines. On the right is an orange block of small labels that wraps at five per row, and the name
 * side takes whatever width the labels leave through weight(1f).
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun AlignedCustomDishWidget(
    occasionalModel: ItemHomeOrderContent.OccasionalModel,
    customLabelSmallList: List<String>,
    state: LazyListState
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalAlignment = Alignment.Top
        ) {
            // The icon resource and its background colour come from the model's int state, with a
            // white tint.
            KdsIcon(
                alignment = Alignment.CenterVertically,
                modifier = Modifier.size(20.dp),
                icon = occasionalModel.finishIcon.intValue,
                color = occasionalModel.iconColor.intValue,
                tint = Color.White
            )
            Spacer(modifier = Modifier.padding(5.dp))
            // A fixed 48dp box holds up to two lines at a 24sp line height. The text colour is
            // built from the model's int colour value.
            Text(
                text = occasionalModel.customName.value,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                lineHeight = 24.sp,
                softWrap = true,
                color = Color(occasionalModel.nameColor.intValue),
                overflow = TextOverflow.Ellipsis
                ,
                modifier = Modifier
                    .height(48.dp)
                    .roundedFlexibleHeight(state)
            )
        }
        // With no labels the whole block is skipped and the name gets the full width.
        if (customLabelSmallList.isNotEmpty()) {
            // The labels wrap in an end-aligned row with a 50dp minimum width. Each label is
            // single-line and ellipsized.
            FlowRow(
                maxItemsInEachRow = 5, verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalArrangement = Arrangement.End,
                modifier = Modifier
                    .defaultMinSize(minWidth = 50.dp)
                    .wrapContentWidth()
                    .clip(RoundedCornerShape(5.dp))
                    .background(Orange)
                    .padding(5.dp)
            ) {
                customLabelSmallList.forEach {
                    Text(
                        text = it,
                        fontSize = 15.sp,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        softWrap = false,
                        overflow = TextOverflow.Ellipsis,
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }

}

/**
 * 切菜及菜品取消完成弹框
 */
@Composable
fun CutVegetablesItemDialog(
    dish: ItemHomeOrderContent.Dish,
    homeUiStateViewModel: HomeUiStateViewModel,
    cutVegetables: (Double) -> Unit,
    cancelCutVegetables: (Double) -> Unit,
    onDismiss: () -> Unit,
) {
    val resources = LocalMainViewModel.current.resources.value
    // The open quantity, truncated to a whole number. originQuality 6.0 with
    // originProcessedQuality 2.0 gives 4, and a non-positive processed value counts as 0. It is
    // recomputed when either value changes.
    var availableCutVegetablesCount by remember(dish.originQuality.doubleValue, dish.originProcessedQuality.doubleValue) {
        mutableIntStateOf((dish.originQuality.doubleValue - if (dish.originProcessedQuality.doubleValue > 0.0) dish.originProcessedQuality.doubleValue else 0.0).toInt())
    }
    // Resets the counter text to the open quantity whenever that quantity changes, dropping any
    // edit in progress.
    var quantityProcessingText by remember(availableCutVegetablesCount) {
        mutableStateOf(availableCutVegetablesCount.toString())
    }
    // Controls the remark dialog. The remark chip sets it and the dialog's close clears it.
    var isShow by rememberSaveable { mutableStateOf(false) }
    // Cancel is offered only once some of the dish has been processed.
    val isShowCancelButton by remember { derivedStateOf { dish.originProcessedQuality.doubleValue > 0.0 } }
    val isBothLanguage = homeUiStateViewModel.isBothLanguage.collectAsState()
    val textLanguage = homeUiStateViewModel.textLanguage.collectAsState()
    // name in the current text language
    val text1 by remember {
        // Primary name, with the SKU name in brackets when there is one. English uses nameEn and
        // skuName; otherwise name and skuCnName are used. For example, "Noodles" with SKU "Large"
        // gives "Noodles(Large)".
        derivedStateOf {
            if (textLanguage.value == LanguageCode.English) {
                if (dish.skuName.value.isEmpty()) {
                    dish.nameEn.value
                } else {
                    "${dish.nameEn.value}(${dish.skuName.value})"
                }
            } else {
                if (dish.skuCnName.value.isEmpty()) {
                    dish.name.value
                } else {
                    "${dish.name.value}(${dish.skuCnName.value})"
                }
            }
        }
    }
    // name in the other language
    val text2 by remember {
        // Built the same way for the other language. It is shown as the second title line in
        // bilingual mode.
        derivedStateOf {
            if (textLanguage.value == LanguageCode.English) {
                if (dish.skuCnName.value.isEmpty()) {
                    dish.name.value
                } else {
                    "${dish.name.value}(${dish.skuCnName.value})"
                }
            } else {
                if (dish.skuName.value.isEmpty()) {
                    dish.nameEn.value
                } else {
                    "${dish.nameEn.value}(${dish.skuName.value})"
                }
            }
        }
    }
    // The counter height mirrored onto the summary panel. It is 0dp until the first layout.
    val boxHeight = remember { mutableStateOf(0.dp) }
    val isFirstClickNumber = remember { mutableStateOf(true) }
    // The buttons that send a quantity stay disabled while the counter text is empty.
    val isEnableClick by remember { derivedStateOf { quantityProcessingText.isNotEmpty() } }
    // Runs on open as well as on change, so a dish whose processed quantity has reached
    // originQuality closes the dialog immediately.
    LaunchedEffect(dish.originQuality.doubleValue, dish.originProcessedQuality.doubleValue) {
        if (dish.originQuality.doubleValue <= dish.originProcessedQuality.doubleValue) {
            onDismiss()
        }
    }
    // The dialog may be wider than the platform default. Tapping outside or pressing back only
    // calls onDismiss.
    Dialog(
        onDismissRequest = { onDismiss() },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        CustomDensity {
            val density = LocalDensity.current
            val maxButtonSize = Dp.Unspecified
            Column(
                modifier = Modifier
                    .width(800.dp)
                    .heightIn(max = 1000.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(
                        Color.White,
                        RoundedCornerShape(8.dp),
                    )
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(
                        start = 10.dp,
                        top = 10.dp,
                        end = 10.dp,
                        bottom = 5.dp
                    )
                ) {
                    KdsText(text = text1, fontWeight = FontWeight.Bold, fontSize = 24.sp)
                    Spacer(Modifier.width(4.dp))
                    // duplicatedCount is shown next to the title as given, without formatting.
                    KdsText(
                        text = dish.duplicatedCount,
                        fontWeight = FontWeight.Bold,
                        fontSize = 18.sp,
                        textAlign = TextAlign.Center,
                    )
                    // The remark chip and its dialog exist only for a non-null, non-empty remark.
                    // The dialog is composed here but shown only while isShow is true.
                    if (!dish.remark.value.isNullOrEmpty()) {
                        KDSDialog(
                            title = resources.getString(R.string.remark),
                            isOpen = isShow,
                            onClose = {
                                isShow = false
                            }) {
                            // The !! relies on the isNullOrEmpty check just above.
                            KdsText(
                                dish.remark.value!!,
                                fontWeight = FontWeight.Bold,
                                fontSize = 22.sp,
                                textAlign = TextAlign.Start,
                            )
                        }
                        // Tapping the chip opens the remark dialog through isShow.
                        Card(
                            shape = RoundedCornerShape(
                                topStart = 5.dp, topEnd = 5.dp,
                                bottomStart = 5.dp, bottomEnd = 5.dp
                            ),
                            colors = CardDefaults.cardColors(containerColor = Orange, contentColor = Color.White),
                            border = BorderStroke(1.dp, color = Color.Black),
                            onClick = {
                                isShow = true
                            },
                            modifier = Modifier.padding(horizontal = 5.dp)
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(
                                    horizontal = 5.dp
                                )
                            ) {
                                Spacer(Modifier.padding(horizontal = 5.dp))
                                KdsIcon(
                                    modifier = Modifier.size(24.dp),
                                    icon = R.raw.remark, color = Color.White, tint = Color.White
                                )
                                Spacer(Modifier.padding(horizontal = 5.dp))
                                KdsText(
                                    resources.getString(R.string.remark),
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.wrapContentWidth()
                                )
                                Spacer(Modifier.padding(horizontal = 5.dp))
                            }

                        }
                        Spacer(Modifier.padding(horizontal = 5.dp))
                    }
                }
                // The other-language title line appears only in bilingual mode.
                if (isBothLanguage.value) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(
                            start = 10.dp,
                            top = 5.dp,
                            end = 10.dp,
                            bottom = 10.dp
                        )
                    ) {
                        KdsText(
                            text = text2,
                            fontWeight = FontWeight.Bold,
                            fontSize = 20.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .wrapContentHeight()
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp, vertical = 5.dp)
                ) {
                    // The dish picture is limited to 100dp in both directions and sits left of the
                    // counter.
                    KdsImage(
                        dish.picture.value,
                        maxWidth = 100.dp, maxHeight = 100.dp
                    )
                    Spacer(modifier = Modifier.padding(5.dp))
                    // the counter's measured height is shared with the summary box beside it
                    Box(
                        modifier = Modifier.onGloballyPositioned {
                            // The pixel height is converted with the dialog's density and written
                            // to boxHeight.
                            boxHeight.value = with(density) { it.size.height.toDp() }
                        }
                    ) {
                        KdsCounter(
                            numPad = quantityProcessingText,
                            maxMinusValue = availableCutVegetablesCount,
                            showNumPad = false,
                        ) {
                            isFirstClickNumber.value = false
                            quantityProcessingText = it
                        }
                    }
                    Spacer(modifier = Modifier.padding(5.dp))
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(boxHeight.value)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Orange, RoundedCornerShape(8.dp)),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        // The counter text directly followed by dish.unit, with no space between
                        // them.
                        KdsText(
                            text = "$quantityProcessingText${dish.unit}",
                            fontWeight = FontWeight.Bold,
                            fontSize = 25.sp,
                            color = Color.White,
                            textAlign = TextAlign.Center
                        )
                        // Processed and ordered quantities truncated to integers, with the unit
                        // after the total.
                        KdsText(
                            text = "${dish.originProcessedQuality.doubleValue.toInt()}/${dish.originQuality.doubleValue.toInt()}${dish.unit}",
                            fontWeight = FontWeight.Bold,
                            fontSize = 20.sp,
                            color = Color.White,
                        )
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .wrapContentHeight()
                        .fillMaxWidth()
                        .padding(vertical = 10.dp, horizontal = 5.dp)
                ) {
                    // Confirm sends the parsed counter value to cutVegetables, sends nothing when
                    // the text is not numeric, then closes.
                    KdsButton(
                        isEnabled = isEnableClick,
                        onClick = {
                            quantityProcessingText.toDoubleOrNull()?.let { cutVegetables(it) }
                            onDismiss()
                        },
                        maxWidth = maxButtonSize,
                        screenFlexWidth = false,
                        colors = ButtonColors(
                            containerColor = Color.Green,
                            contentColor = Color.White,
                            disabledContainerColor = Color.Gray,
                            disabledContentColor = Color.White
                        )
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.padding(
                                start = 10.dp,
                                top = 10.dp,
                                end = 10.dp,
                                bottom = 10.dp
                            )
                        ) {
                            KdsIcon(
                                icon = R.raw.single_tick,
                                tint = Color.White
                            )
                            KdsText(
                                text = resources.getString(R.string.confirm),
                                color = Color.White,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                    Row(horizontalArrangement = Arrangement.SpaceBetween) {
                        if (isShowCancelButton) {
                            Spacer(modifier = Modifier.padding(5.dp))
                            // Cancel appears only after something has been processed. It sends the
                            // parsed value to cancelCutVegetables before closing.
                            KdsButton(
                                isEnabled = isEnableClick,
                                onClick = {
                                    quantityProcessingText.toDoubleOrNull()?.let { cancelCutVegetables(it) }
                                    onDismiss()
                                },
                                maxWidth = maxButtonSize,
                                screenFlexWidth = false,
                                colors = ButtonColors(
                                    containerColor = Color.Red,
                                    contentColor = Color.White,
                                    disabledContainerColor = Color.Gray,
                                    disabledContentColor = Color.White
                                )
                            ) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    modifier = Modifier.padding(
                                        start = 10.dp,
                                        top = 10.dp,
                                        end = 10.dp,
                                        bottom = 10.dp
                                    )
                                ) {
                                    KdsIcon(
                                        icon = R.raw.plus,
                                        tint = Color.White
                                    )
                                    KdsText(
                                        text = resources.getString(R.string.cancel),
                                        color = Color.White,
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }
                        }
                        Spacer(modifier = Modifier.padding(5.dp))
                        // Always enabled, and closes the dialog without sending anything.
                        KdsButton(
                            isEnabled = true,
                            onClick = {
                                onDismiss()
                            },
                            maxWidth = maxButtonSize,
                            screenFlexWidth = false,
                            colors = ButtonColors(
                                containerColor = Color.Cyan,
                                contentColor = Color.White,
                                disabledContainerColor = Color.Gray,
                                disabledContentColor = Color.White
                            )
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.padding(
                                    start = 10.dp,
                                    top = 10.dp,
                                    end = 10.dp,
                                    bottom = 10.dp
                                )
                            ) {
                                KdsText(
                                    text = resources.getString(R.string.dismiss),
                                    color = Color.White,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A note strip that shows three lines by default and can expand to the full note. The toggle
 * exists only when the collapsed text overflows. Both flags are saveable, so the expanded state
 * and the toggle survive recreation.
 */
@Composable
fun OrderNoteCard(
    order: ItemHomeOrder,
    homeUiStateViewModel: HomeUiStateViewModel
) {
    val resources = LocalMainViewModel.current.resources.value
    var isExpanded by rememberSaveable { mutableStateOf(false) }
    var hasOverflow by rememberSaveable { mutableStateOf(false) }
    val fontSizeType by homeUiStateViewModel.fontSizeType.collectAsState()
    Row(
        modifier = Modifier.fillMaxWidth()
            .wrapContentHeight()
            .background(color = Color(0xFFC769F4))
            .padding(PaddingValues(10.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom
    ) {
        // The text is the localized note label, a colon, then the note. animateContentSize eases
        // the height change over 300ms when toggling.
        Text(
            text = resources.getString(R.string.note_text) + ":" + order.note.value,
            modifier = Modifier.weight(1f)
                .animateContentSize(animationSpec = tween(300)),
            maxLines = if (isExpanded) Int.MAX_VALUE else 3,
            overflow = TextOverflow.Ellipsis,
            softWrap = true,
            onTextLayout = { layoutResult ->
                // Only track overflow while collapsed, so the toggle stays visible when expanded
                if (!isExpanded) {
                    // hasVisualOverflow is true when the three-line limit cuts text off.
                    hasOverflow = layoutResult.hasVisualOverflow
                }
            },
            style = TextStyle(
                color = Color.White,
                fontSize = fontSizeType.size4,
                fontWeight = FontWeight.Bold
            )
        )
        Spacer(modifier = Modifier.width(10.dp))
        // With overflow the 40dp expand/collapse button is shown, and otherwise a 40dp spacer.
        // Either way the text keeps the same width and wraps identically.
        if (hasOverflow) {
            IconButton(
                onClick = { isExpanded = !isExpanded },
                modifier = Modifier.size(40.dp)
            ) {
                Image(
                    painter = painterResource(
                        if (isExpanded) R.drawable.note_arrow_top_icons
                        else R.drawable.note_arrow_down_icons
                    ),
                    contentDescription = "",
                    modifier = Modifier.fillMaxSize()
                )
            }
        } else {
            // The same 40dp as the button, so line breaks do not move when the button appears.
            Spacer(modifier = Modifier.width(40.dp))
        }
    }
}

/**
 * Wraps CancelDishDialogContent in a dialog allowed to exceed the platform default width. The
 * content receives the card's measured size, the density, both view models, resources and both
 * callbacks. Tapping outside or pressing back calls onDismiss.
 */
@Composable
fun CancelDishDialog(
    order: ItemHomeOrder,
    homeUiStateViewModel: HomeUiStateViewModel,
    homeOrderViewModel: HomeOrderViewModel,
    size: IntSize,
    density: Density = LocalDensity.current,
    onDismiss: () -> Unit,
    deleteProcessingOrder: () -> Unit
) {
    val resources = LocalMainViewModel.current.resources.value
    // Only the default-width limit is turned off.
    val properties = DialogProperties(
        usePlatformDefaultWidth = false
    )
    Dialog(
        onDismissRequest = { onDismiss() },
        properties = properties
    ) {
        // The content is built as an object and invoked immediately with ().
        CancelDishDialogContent(
            density,
            size,
            order,
            homeUiStateViewModel,
            homeOrderViewModel,
            resources,
            deleteProcessingOrder,
            onDismiss
        )()
    }

}

// Draws the header row of a process order item: order number, type,
// time passed, table name and waiter name.
@Composable
private fun ItemProcessOrderHeader(
    backgroundColor: Color,
    order: ItemHomeOrder,
    onConfirmOrder: ((ItemHomeOrder) -> Unit)?,
    fontSizeType: State<FontSizeTypeEnum>,
    resources: Resources,
    viewModel: HomeOrderViewModel
) {
    // The tap flag is true only when the order allows clicks and a confirm callback was supplied.
    val isEnableClick = order.isEnableClick.value && onConfirmOrder != null
    val headerShape = RoundedCornerShape(
        topStart = AppDesign.dp_10,
        topEnd = AppDesign.dp_10,
    )
    // The header is rounded only at the top, so it sits on the card's white body. The whole row
    // carries the tap handler.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(backgroundColor, headerShape)
            .stableClickable(isEnableClick, 500L) {
                // Passes the whole order to the caller.
                onConfirmOrder?.invoke(order)
            }
            .padding(PaddingValues(vertical = AppDesign.dp_10, horizontal = AppDesign.dp_10)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // 左侧
        Row(
            modifier = Modifier
                .wrapContentWidth()
                .wrapContentHeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            Text(
                text = "#",
                style = TextStyle(
                    fontSize = fontSizeType.value.orderNoFlag,
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
            )
            Spacer(modifier = Modifier.width(4.dp))
            // Order numbers longer than two characters use the orderNo3 size. "7" and "42" use
            // orderNo, while "123" uses orderNo3. The number is always kept on one line.
            Text(
                text = order.orderNo.value,
                maxLines = 1,
                style = TextStyle(
                    fontSize = if (order.orderNo.value.length > 2) {
                        fontSizeType.value.orderNo3
                    } else {
                        fontSizeType.value.orderNo
                    },
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
            )
        }

        // A fixed 20dp between the number block and the details column.
        Spacer(modifier = Modifier.width(20.dp))

        // 右侧
        Column(
            modifier = Modifier
                .weight(1f)
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // 右侧第一行
            Row(
                modifier = Modifier.wrapContentHeight(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Shows orderTypeLangName when it is non-null and non-empty. Otherwise orderType's
                // int value is used as a string resource id, so it must then name an existing
                // string or getString throws.
                Text(
                    modifier = Modifier
                        .weight(1f)
                        .widthIn(min = 130.dp),
                    text = order.orderTypeLangName.value?.takeIf { it.isNotEmpty() }
                        ?: resources.getString(order.orderType.intValue),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = TextStyle(
                        fontSize = fontSizeType.value.orderType,
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                )

                // The elapsed-time text as held on the order, in a lighter weight.
                Text(
                    text = order.timePassed.value,
                    style = TextStyle(
                        fontSize = fontSizeType.value.orderTime,
                        color = Color.White,
                        fontWeight = FontWeight.W300
                    )
                )
            }

            Spacer(modifier = Modifier.width(3.dp))

            // 右侧第二行
            Row(
                modifier = Modifier.wrapContentHeight(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // The table name is shown only when enabled in the view model. An empty name shows
                // the placeholder string.
                if (viewModel.isShowOrderTableName.value) {
                    Text(
                        modifier = Modifier
                            .weight(1f)
                            .widthIn(min = 130.dp),
                        text = order.tableName.value.ifEmpty {
                            resources.getString(R.string.no_data_placeholder)
                        },
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = TextStyle(
                            fontSize = fontSizeType.value.tableName,
                            color = Color.White,
                            fontWeight = FontWeight.W400
                        )
                    )
                }

                // The waiter name is right-aligned in its own weighted slot and uses the same
                // placeholder rule. With both flags on, the two slots share the row by weight,
                // with minimum widths of 130dp and 120dp.
                if (viewModel.isShowOrderWaiter.value) {
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .widthIn(min = 120.dp)
                            .wrapContentHeight(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.End
                    ) {
                        Text(
                            text = order.waiterName.value.ifEmpty {
                                resources.getString(R.string.no_data_placeholder)
                            },
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = TextStyle(
                                fontSize = fontSizeType.value.waiter,
                                color = Color.White,
                                fontWeight = FontWeight.W300
                            )
                        )
                    }
                }
            }
        }
    }
}

// 菜品行：数量、名称、状态标签、属性列表及切配弹窗
@Composable
fun ItemProcessOrderItem(
    dish: ItemHomeOrderContent.Dish,
    model: HomeUiStateViewModel,
    onDishProcess: ((dish: ItemHomeOrderContent.Dish, qty: Double, isRefund: Boolean) -> Unit)? = null,
    onAttrProcess: ((attr: ItemHomeOrderContent.Attr, qty: Double, isRefund: Boolean) -> Unit)? = null,
    homeOrderViewModel: HomeOrderViewModel
) {
    // Precedence: deleted, then dishType 1, then fully processed, otherwise black. Deleted and
    // dishType 1 share one colour.
    val textColor by remember {
        derivedStateOf {
            when {
                dish.isDeleted.value -> Color(0xFFFF8282)
                dish.dishType.intValue == 1 -> Color(0xFFFF8282)
                dish.isFullProcessed.value -> Color(0xFF999999)
                else -> Color.Black
            }
        }
    }
    // Strike-through applies when the dish is fully processed, deleted, or has dishType 1.
    val textDecorationType by remember {
        derivedStateOf {
            when {
                dish.isFullProcessed.value -> TextDecoration.LineThrough
                dish.isDeleted.value -> TextDecoration.LineThrough
                dish.dishType.intValue == 1 -> TextDecoration.LineThrough
                else -> TextDecoration.None
            }
        }
    }
    // The light highlight applies only to a dishType 0 dish in PROCESSED state that is not fully
    // processed.
    val backgroundColor by remember {
        derivedStateOf {
            when {
                dish.dishType.intValue == 0 && dish.state.value == KdsStateEnum.PROCESSED &&
                        !dish.isFullProcessed.value -> Color(0xFFE0FFE1)
                else -> Color.Transparent
            }
        }
    }
    // Drives the processed/quantity badge. It uses the same PROCESSED-but-not-full condition,
    // excluding deleted dishes and dishType 1.
    val cutVegetablesCountFlag by remember {
        derivedStateOf {
            !dish.isDeleted.value && dish.dishType.intValue != 1 &&
                    dish.state.value == KdsStateEnum.PROCESSED && !dish.isFullProcessed.value
        }
    }
    // Drives the processed icon: fully processed and neither deleted nor dishType 1.
    val isCutVegetables by remember {
        derivedStateOf {
            dish.isFullProcessed.value && !dish.isDeleted.value && dish.dishType.intValue != 1
        }
    }
    // Drives the return icon: deleted or dishType 1.
    val isRefundOrder by remember {
        derivedStateOf { dish.isDeleted.value || dish.dishType.intValue == 1 }
    }
    val fontSize = model.fontSizeType.collectAsState()
    val isBothLanguage = model.isBothLanguage.collectAsState()
    val textLanguage = model.textLanguage.collectAsState()
    // Display name in the current language. Weighed dishes add the weight and unit in brackets,
    // and a non-empty SKU name adds another bracket. Example: English, with nameEn "Beef",
    // goodsWeight "0.5", weightUnitEnName "kg" and skuName "Sliced", gives "Beef(0.5kg)(Sliced)";
    // with no weight and no SKU it is just "Beef".
    val text1 by remember {
        derivedStateOf {
            if (textLanguage.value == LanguageCode.English) {
                if (dish.isWeight) {
                    if (dish.skuName.value.isEmpty()) {
                        "${dish.nameEn.value}(${dish.goodsWeight.value}${dish.weightUnitEnName.value})"
                    } else {
                        "${dish.nameEn.value}(${dish.goodsWeight.value}${dish.weightUnitEnName.value})(${dish.skuName.value})"
                    }
                } else {
                    if (dish.skuName.value.isEmpty()) {
                        dish.nameEn.value
                    } else {
                        "${dish.nameEn.value}(${dish.skuName.value})"
                    }
                }
            } else {
                if (dish.isWeight) {
                    if (dish.skuCnName.value.isEmpty()) {
                        "${dish.name.value}(${dish.goodsWeight.value}${dish.weightUnitCnName.value})"
                    } else {
                        "${dish.name.value}(${dish.goodsWeight.value}${dish.weightUnitCnName.value})(${dish.skuCnName.value})"
                    }
                } else {
                    if (dish.skuCnName.value.isEmpty()) {
                        dish.name.value
                    } else {
                        "${dish.name.value}(${dish.skuCnName.value})"
                    }
                }
            }
        }
    }

    // Same rules in the other language. When the current language is English it uses name,
    // skuCnName and weightUnitCnName.
    val text2 by remember {
        derivedStateOf {
            if (textLanguage.value == LanguageCode.English) {
                if (dish.isWeight) {
                    if (dish.skuCnName.value.isEmpty()) {
                        "${dish.name.value}(${dish.goodsWeight.value}${dish.weightUnitCnName.value})"
                    } else {
                        "${dish.name.value}(${dish.goodsWeight.value}${dish.weightUnitCnName.value})(${dish.skuCnName.value})"
                    }
                } else {
                    if (dish.skuCnName.value.isEmpty()) {
                        dish.name.value
                    } else {
                        "${dish.name.value}(${dish.skuCnName.value})"
                    }
                }
            } else {
                if (dish.isWeight) {
                    if (dish.skuName.value.isEmpty()) {
                        "${dish.nameEn.value}(${dish.goodsWeight.value}${dish.weightUnitEnName.value})"
                    } else {
                        "${dish.nameEn.value}(${dish.goodsWeight.value}${dish.weightUnitEnName.value})(${dish.skuName.value})"
                    }
                } else {
                    if (dish.skuName.value.isEmpty()) {
                        dish.nameEn.value
                    } else {
                        "${dish.nameEn.value}(${dish.skuName.value})"
                    }
                }
            }
        }
    }
    // Row taps need the dish's isEnableClick and dishType 0.
    val canClick by remember {
        derivedStateOf { dish.isEnableClick.value && dish.dishType.intValue == 0 }
    }
    // Decides whether the dish's own row is drawn. The attributes below are always listed and
    // receive this flag, which changes their layout.
    val isPrinterSelected by remember {
        derivedStateOf { dish.isCurrentSelectedPrinter.value }
    }
    Column(
        Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        // The add-dish label is shown whenever the flag is set, even when the dish row itself is
        // hidden.
        if (dish.isAddDish.value) {
            AddDishLabel()
        }
        // 当前打印机选中时才显示菜品行
        if (isPrinterSelected) {
            // The tap flag needs both the derived flag and a supplied onDishProcess.
            val clickable = canClick && onDishProcess != null
            ConstraintLayout(
                modifier = Modifier
                    .background(backgroundColor)
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .stableClickable(clickable, 500L) {
                        // Example: a fully processed dish sends (dish, -1.0, true). An unweighed
                        // dish with originQuality 3 opens the quantity dialog. An originQuality of
                        // 1, or any weighed dish, sends (dish, originQuality, false) at once.
                        if (dish.isFullProcessed.value) {
                            // 已完全处理的订单，点击进行退回，默认退回全部
                            onDishProcess?.invoke(dish, -1.0, true)
                        } else {
                            // 处理商品切配信息
                            if (dish.originQuality.doubleValue > 1 && !dish.isWeight) {
                                // 弹出是否处理部分的弹窗
                                dish.showCutVegetablesDialog.value = true
                            } else {
                                // 默认是完全处理，点击则进行全部处理
                                onDishProcess?.invoke(dish, dish.originQuality.doubleValue, false)
                            }
                        }
                    }
                    .padding(PaddingValues(8.dp)),
                content = {
                    // 创建引用
                    val (seqRef, nameRef, processedRef) = createRefs()
                    // --- 左 TableCell1：数量 ---
                    Text(
                        text = dish.quantity.value,
                        style = TextStyle(
                            color = textColor,
                            fontSize = fontSize.value.size1,
                            fontWeight = FontWeight.Bold,
                            textDecoration = textDecorationType,
                            lineHeight = 32.sp
                        ),
                        modifier = Modifier
                            .constrainAs(seqRef) {
                                // The quantity sits 4dp from the start and is centred on the name,
                                // so it stays level with multi-line names.
                                start.linkTo(parent.start, margin = 4.dp)
                                centerVerticallyTo(nameRef)
                            }
                    )

                    // --- 中 TableCell2：名字（占据剩余空间） ---
                    val nameText = buildAnnotatedString {
                        // The first line is text1 at size1. If text1 is empty and only one
                        // language is shown, text2 takes its place. If text1 is empty in bilingual
                        // mode, nothing is added here and text2 appears alone on the second line.
                        if (text1.isNotEmpty()) {
                            withStyle(
                                SpanStyle(
                                    fontSize = fontSize.value.size1
                                )
                            ) { append(text1) }
                        } else {
                            if (!isBothLanguage.value) {
                                withStyle(
                                    SpanStyle(
                                        fontSize = fontSize.value.size1
                                    )
                                ) {
                                    append(text1.ifEmpty { text2 })
                                }
                            }
                        }
                        // 第二行：次要语言的名称
                        if (isBothLanguage.value && text2.isNotEmpty() && text2 != text1) {
                            // The line break is added only when a first line exists, so an empty
                            // text1 leaves no blank line. The second line is skipped when it
                            // equals text1.
                            if (text1.isNotEmpty()) append("\n")
                            withStyle(
                                SpanStyle(
                                    fontSize = fontSize.value.size2, // 次要信息字号
                                )
                            ) { append(text2) }
                        }
                    }
                    Text(
                        text = nameText,
                        style = TextStyle(
                            color = textColor,
                            fontWeight = FontWeight.Bold,
                            textDecoration = textDecorationType,
                            lineHeight = 32.sp
                        ),
                        modifier = Modifier.constrainAs(nameRef) {
                            // The name fills the space between the quantity and the status column,
                            // wrapping rather than pushing the status off the row.
                            start.linkTo(seqRef.end)
                            end.linkTo(processedRef.start)
                            centerVerticallyTo(parent)
                            width = Dimension.fillToConstraints
                        }
                    )
                    Column(
                        horizontalAlignment = Alignment.End,
                        modifier = Modifier.constrainAs(processedRef) {
                            // The status column is pinned 8dp from the end and spans from the
                            // quantity's top to the name's bottom.
                            end.linkTo(parent.end, margin = 8.dp)
                            top.linkTo(seqRef.top)
                            bottom.linkTo(nameRef.bottom)
                        }
                    ) {
                        // 有加菜时间时显示加菜时间
                        if (dish.addTime.value > 0) {
                            // The add time is shown only when it is positive, and isShowAddTime is
                            // passed on to the label.
                            AddTimeLabel(homeOrderViewModel.isShowAddTime.value, TimeUtils.getUSTimeHM(dish.addTime.value))
                        }
                        // Only one mark is shown, in this order: processed icon, return icon,
                        // partial badge, placeholder. When the add time is shown, the mark shrinks
                        // from 36dp to 24dp and moves up 6dp to sit beside the label.
                        if (isCutVegetables) {
                            // 显示切配label
                            Image(
                                painter = painterResource(R.drawable.confrim_cut_vegetables_icons),
                                contentDescription = "",
                                modifier = Modifier
                                    .size((if (homeOrderViewModel.isShowAddTime.value) 24 else 36).dp)
                                    .offset(y = (if (homeOrderViewModel.isShowAddTime.value) -6 else 0).dp)
                            )
                        } else if (isRefundOrder) {
                            // 显示退回的label
                            Image(
                                painter = painterResource(R.drawable.cancel_vegetables_icons),
                                contentDescription = "",
                                modifier = Modifier
                                    .size((if (homeOrderViewModel.isShowAddTime.value) 24 else 36).dp)
                                    .offset(y = (if (homeOrderViewModel.isShowAddTime.value) -6 else 0).dp)
                            )
                        } else if (cutVegetablesCountFlag) {
                            // 显示订单的处理数量信息
                            Box(
                                modifier = Modifier
                                    .offset(y = (if (homeOrderViewModel.isShowAddTime.value) -6 else 0).dp)
                                    .height((if (homeOrderViewModel.isShowAddTime.value) 24 else 36).dp)
                                    .background(Color(0xFF1EBC25))
                                    .padding(PaddingValues(horizontal = 4.dp)),
                                contentAlignment = Alignment.Center
                            ) {
                                // The badge uses the display strings, so processedQuality "1" and
                                // quantity "3" show "1/3".
                                Text(
                                    text = "${dish.processedQuality.value}/${dish.quantity.value}",
                                    style = TextStyle(
                                        color = Color.White,
                                        fontSize = 18.sp,
                                        fontWeight = FontWeight.W500,
                                        textAlign = TextAlign.Center,
                                        lineHeight = 36.sp
                                    )
                                )
                            }
                        } else {
                            // 占位
                            if (!homeOrderViewModel.isShowAddTime.value) {
                                // A 36dp placeholder keeps the row height when there is no mark
                                // and no add time. With the add time on, the label supplies the
                                // height instead.
                                Box(
                                    Modifier.size(36.dp)
                                )
                            }
                        }
                    }
                }
            )
        }
        // 订单的属性列表
        Box(
            Modifier
                .fillMaxWidth()
        ) {
            // The attribute list is a LazyColumn nested in the card's scrolling list. The 9999dp
            // cap gives it a finite maximum height, which Compose requires for a vertically
            // scrolling list inside another one.
            LazyColumn(
                Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .heightIn(max = 9999.dp)
            ) {
                // Keyed by beanUniqueId, which must be unique among the dish's attributes. The
                // printer flag goes through rememberUpdatedState, so the item content always reads
                // the latest value.
                items(count = dish.attrs.size, key = { index -> dish.attrs[index].beanUniqueId }) { index ->
                    with(ItemProcessOrderItemAttrContent(
                        dish = dish, homeUiStateViewModel = model, actionProcessOrderItemAttr = onAttrProcess,
                        vmHomeOrder = homeOrderViewModel, isExistPrinter = rememberUpdatedState(isPrinterSelected)
                    )) { invoke(index) }
                }
            }
        }
    }
    // Composed outside the row, so it can show even while the row is hidden. Confirm sends the
    // count with the return flag false and cancel sends it with true. Closing clears the dish's
    // flag.
    if (dish.showCutVegetablesDialog.value) {
        CutVegetablesItemDialog(dish, model, { count ->
            onDishProcess?.invoke(dish, count, false)
        }, { count ->
            onDishProcess?.invoke(dish, count, true)
        }, { dish.showCutVegetablesDialog.value = false })
    }
}

/**
 * One attribute row under a dish. isExistPrinter receives the dish row's visibility. When it is
 * true, the row is indented 30dp, uses size4 text, and shows the processed mark only when the
 * attribute is done but its dish is not. When it is false, the row uses size1 text, shows its own
 * add time and can show the deleted mark. Taps follow the dish rule, using originTotalQuality.
 */
@Composable
fun ItemProcessOrderItemAttr(
    attr: ItemHomeOrderContent.Attr,//菜品
    isExistPrinter: Boolean,
    homeUiStateViewModel: HomeUiStateViewModel,
    onProcess: ((
        attr: ItemHomeOrderContent.Attr,
        processedQuality: Double,
        isCutAll: Boolean,
    ) -> Unit)? = null, // 剪菜
    context: Context = LocalContext.current,
    configuration: Configuration = LocalConfiguration.current,
    vmHomeOrder: HomeOrderViewModel,
    time: Long,
) {
    // Colour precedence: deleted or dishType 1, then fully processed, then a separate colour for
    // the NONE action type, otherwise black.
    val textColor by remember { derivedStateOf { if (attr.isDeleted.value || attr.dishType.intValue == 1) return@derivedStateOf Color(0xFFFF8282) else if (attr.isFullProcessed.value) Color(0xFF999999) else if (attr.originAttrType == SpecialActionTypeEnum.NONE) Color(0xFF0055FF) else Color.Black } }
    // The action prefix uses the attribute's own actionTypeColor unless deleted, dishType 1 or
    // fully processed overrides it.
    val actionTypeColor by remember { derivedStateOf { if (attr.isDeleted.value || attr.dishType.intValue == 1) return@derivedStateOf Color(0xFFFF8282) else if (attr.isFullProcessed.value) Color(0xFF999999) else attr.actionTypeColor.value } }
    // NO-type attributes draw their quantity transparent, so it is hidden but keeps its space.
    val doubleColor by remember { derivedStateOf { if (attr.originAttrType == SpecialActionTypeEnum.NO) Color.Transparent else textColor } }
    val lineThroughTextDecoration by remember { derivedStateOf { if (attr.isFullProcessed.value || attr.isDeleted.value || attr.dishType.intValue == 1) return@derivedStateOf TextDecoration.LineThrough else TextDecoration.None } }
    // The highlight applies to a non-NO, dishType 0 attribute in PROCESSED state that is not fully
    // processed.
    val highlightPartialProcess by remember { derivedStateOf { if (attr.originAttrType != SpecialActionTypeEnum.NO && attr.dishType.intValue == 0 && attr.state.value == KdsStateEnum.PROCESSED && !attr.isFullProcessed.value) return@derivedStateOf Color(0xFFE0FFE1) else Color.Transparent } }
    // The same condition plus not deleted. It drives the processed/quantity badge.
    val isOnlyPartialProcessed by remember { derivedStateOf { attr.originAttrType != SpecialActionTypeEnum.NO && !attr.isDeleted.value && attr.dishType.intValue != 1 && attr.state.value == KdsStateEnum.PROCESSED && !attr.isFullProcessed.value } }
    // With the dish row visible, the processed mark appears only when the attribute is complete
    // but its parent dish is not, so a complete dish does not repeat the mark on every attribute.
    // With the dish row hidden, any complete attribute that is neither deleted nor dishType 1
    // shows it.
    val isPartialProcessed by remember { derivedStateOf { if (isExistPrinter) !attr.parent.isFullProcessed.value && attr.isFullProcessed.value && !attr.isDeleted.value && attr.dishType.intValue != 1 else attr.isFullProcessed.value && !attr.isDeleted.value && attr.dishType.intValue != 1 } }
    // The deleted mark can appear only when the dish row is hidden.
    val isDeleted by remember { derivedStateOf { if (isExistPrinter) false else attr.isDeleted.value || attr.dishType.intValue == 1 } }// 删除或修改品,展示X标识

    val fontSizeType by homeUiStateViewModel.fontSizeType.collectAsState()
    val isBothLanguage by homeUiStateViewModel.isBothLanguage.collectAsState()
    val textLanguage by homeUiStateViewModel.textLanguage.collectAsState()
    // data is the current-language name and data2 is the other one.
    val data by remember { derivedStateOf { if (textLanguage == LanguageCode.English) attr.nameEn.value else attr.name.value } }
    val data2 by remember { derivedStateOf { if (textLanguage == LanguageCode.English) attr.name.value else attr.nameEn.value } }
    // Taps need isEnableClick, dishType 0 and a supplied onProcess.
    val isEnableClick by remember { derivedStateOf { attr.isEnableClick.value && attr.dishType.intValue == 0 } }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(highlightPartialProcess)
                .stableClickable(onProcess != null && isEnableClick, 500L) {
                    // Example: a complete attribute sends (attr, -1.0, true). A non-NO attribute
                    // with originTotalQuality 2.0 opens the dialog. A NO attribute, or a total of
                    // 1.0, sends its full total at once.
                    if (attr.isFullProcessed.value) {
                        onProcess?.invoke(attr, -1.0, true)
                    } else {
                        if (attr.originTotalQuality.doubleValue > 1.0 && attr.originAttrType != SpecialActionTypeEnum.NO) {
                            attr.showCutVegetablesDialog.value = true
                        } else {
                            onProcess?.invoke(attr, attr.originTotalQuality.doubleValue, false)
                        }
                    }
                }
                .padding(vertical = 6.dp)
                .padding(start = if (isExistPrinter) 30.dp else 8.dp, end = 8.dp)
        ) {
            // The attribute row uses three anchors: the quantity, the name, and the mark column on
            // the right.
            val (tvNum, tvName, tvThumb) = createRefs()
            Text(
                text = attr.quantity.value,
                modifier = Modifier.constrainAs(tvNum) {
                    start.linkTo(parent.start)
                    top.linkTo(parent.top)
                },
                style = TextStyle(
                    color = doubleColor,
                    fontSize = if (isExistPrinter) {
                        // size4 under a visible dish row, and size1 when the attribute stands in
                        // for a hidden one.
                        fontSizeType.size4
                    } else {
                        fontSizeType.size1
                    },
                    fontWeight = FontWeight.Bold,
                    textDecoration = lineThroughTextDecoration
                )
            )
            Text(
                text = buildAnnotatedString {
                    // 属性值
                    if (attr.originAttrType != SpecialActionTypeEnum.NONE) {
                        withStyle(
                            style = SpanStyle(
                                color = actionTypeColor,
                                fontSize = if (isExistPrinter) {
                                    fontSizeType.size4
                                } else {
                                    fontSizeType.size1
                                }
                            )
                        ) {
                            // The attribute's actionType int is looked up as a string in
                            // actionTypeResource, upper-cased and followed by two spaces. It must
                            // be a valid id in those resources.
                            append(homeUiStateViewModel.actionTypeResource.value.getString(attr.actionType.intValue).uppercase())
                        }
                        append("  ")
                    }
                    // 属性名称
                    withStyle(
                        style = SpanStyle(
                            fontSize = if (isExistPrinter) {
                                fontSizeType.size4
                            } else {
                                fontSizeType.size1
                            }
                        )
                    ) {
                        // In bilingual mode the primary name is used even when empty. Otherwise an
                        // empty primary name falls back to data2.
                        append(
                            if (isBothLanguage) {
                                data
                            } else {
                                data.ifEmpty { data2 }
                            }
                        )
                    }
                    // 属性第二语言名称
                    if (isBothLanguage) if (data2.isNotEmpty()) if (data2 != data) {
                        // The second-language name follows the first directly, with no separator,
                        // and only when it is not empty and differs from the first.
                        withStyle(
                            style = SpanStyle(
                                fontSize = if (isExistPrinter) {
                                    fontSizeType.size4
                                } else {
                                    fontSizeType.size2
                                }
                            )
                        ) {
                            append(data2)
                        }
                    }
                },
                modifier = Modifier
                    .constrainAs(tvName) {
                        top.linkTo(parent.top)
                        end.linkTo(tvThumb.start, margin = 6.dp)
                        // With bias 0 the name is left-aligned between the quantity and the mark
                        // column. fillToConstraints makes it wrap within that span.
                        linkTo(
                            start = tvNum.end,
                            end = tvThumb.start,
                            startMargin = 4.dp,
                            endMargin = 6.dp,
                            bias = 0f
                        )
                        width = Dimension.fillToConstraints
                    },

                style = TextStyle(
                    color = textColor,
                    fontWeight = FontWeight.Bold,
                    textDecoration = lineThroughTextDecoration
                )
            )
            Column(
                modifier = Modifier.constrainAs(tvThumb) {
                    top.linkTo(parent.top)
                    end.linkTo(parent.end)
                },
                horizontalAlignment = Alignment.End
            ) {
                // The add time appears only when the attribute stands in for a hidden dish row and
                // its time is positive.
                if (!isExistPrinter && time > 0) {
                    AddTimeLabel(vmHomeOrder.isShowAddTime.value, TimeUtils.getUSTimeHM(time))
                }
                // Same one-mark rule as dish rows: processed, deleted, partial badge, placeholder.
                // The -6dp lift applies only when the attribute shows its own add time.
                if (isPartialProcessed) {
                    Image(
                        painter = painterResource(id = R.drawable.confrim_cut_vegetables_icons),
                        contentDescription = "",
                        modifier = Modifier
                            .size(if (vmHomeOrder.isShowAddTime.value) 24.dp else 36.dp)
                            .offset(y = if (vmHomeOrder.isShowAddTime.value && !isExistPrinter) (-6).dp else 0.dp)
                    )
                } else if (isDeleted) {
                    Image(
                        painter = painterResource(id = R.drawable.cancel_vegetables_icons),
                        contentDescription = "",
                        modifier = Modifier
                            .size(if (vmHomeOrder.isShowAddTime.value) 24.dp else 36.dp)
                            .offset(y = if (vmHomeOrder.isShowAddTime.value && !isExistPrinter) (-6).dp else 0.dp)
                    )
                } else if (isOnlyPartialProcessed) {
                    Box(
                        modifier = Modifier
                            .height(if (vmHomeOrder.isShowAddTime.value) 24.dp else 36.dp)
                            .background(Color(0xFF1EBC25))
                            .padding(horizontal = 4.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The badge uses display strings, so "1" processed of "2" shows "1/2".
                        Text(
                            text = "${attr.processedQuality.value}/${attr.quantity.value}",
                            style = TextStyle(
                                color = Color.White,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.W500,
                                textAlign = TextAlign.Center,
                                lineHeight = 36.sp
                            )
                        )
                    }
                } else {
                    // Placeholder height is 36dp without add time, 24dp with add time under a
                    // visible dish row, and 0 when the attribute's own add-time label supplies the
                    // height.
                    Box(
                        modifier = Modifier.height(
                            if (!vmHomeOrder.isShowAddTime.value) 36.dp else {
                                if (vmHomeOrder.isShowAddTime.value && isExistPrinter) 24.dp else 0.dp
                            }
                        )
                    )
                }
            }
        }
        // The sub-attribute list is nested the same way and capped at 9999dp for the same reason.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // sub-----start
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .heightIn(max = 9999.dp)
            ) {
                // Keyed by beanUniqueId. isExistPrinter becomes the sub-row's
                // shouldShowSummaryChecker.
                items(attr.subAttrs.size, key = { attr.subAttrs[it].beanUniqueId }) { index ->
                    SubAttrItemContent(attr.subAttrs, isExistPrinter, homeUiStateViewModel).invoke(this, index)
                }
            }
        }
    }

    // Confirm sends the value with the flag false and cancel sends it with true. Closing clears
    // the attribute's flag.
    if (attr.showCutVegetablesDialog.value) {
        CutVegetablesAttrDialog(attr, homeUiStateViewModel, { value ->
            onProcess?.invoke(attr, value, false)
        }, { value ->
            // 切之前的全部
            onProcess?.invoke(attr, value, true)
        }) {
            attr.showCutVegetablesDialog.value = false
        }
    }
}

// Sub-attribute row of an order item: derives the colours, decorations and
// texts of one attribute and lays them out in a constraint layout.
@Composable
private fun ItemProcessOrderItemSubAttr(
    subAttr: ItemHomeOrderContent.Attr,
    shouldShowSummaryChecker: Boolean,
    model: HomeUiStateViewModel,
    context: Context = LocalContext.current,
    configuration: Configuration = LocalConfiguration.current
) {
    // Same colour precedence as attribute rows: deleted or dishType 1, then fully processed, then
    // the NONE type, otherwise black.
    val colorTextProvider = remember {
        derivedStateOf {
            if (subAttr.isDeleted.value || subAttr.dishType.intValue == 1)
                Color(0xFFFF8282)
            else if (subAttr.isFullProcessed.value)
                Color(0xFF999999)
            else {
                if (subAttr.originAttrType == SpecialActionTypeEnum.NONE) Color(0xFF0055FF)
                else Color.Black
            }
        }
    }
    // NO-type sub-attributes draw their quantity transparent.
    val colorQuantityTextProvider = remember {
        derivedStateOf {
            if (subAttr.originAttrType == SpecialActionTypeEnum.NO) {
                Color.Transparent
            } else {
                colorTextProvider.value
            }
        }
    }
    // The action prefix keeps the sub-attribute's own colour unless deleted, dishType 1 or fully
    // processed overrides it.
    val actionTypeColorProvider = remember {
        derivedStateOf {
            if (subAttr.isDeleted.value || subAttr.dishType.intValue == 1) {
                Color(0xFFFF8282)
            } else if (subAttr.isFullProcessed.value) {
                Color(0xFF999999)
            } else {
                subAttr.actionTypeColor.value
            }
        }
    }
    val textDecorationTypeProvider = remember {
        derivedStateOf {
            if (subAttr.isFullProcessed.value || subAttr.isDeleted.value || subAttr.dishType.intValue == 1)
                TextDecoration.LineThrough
            else
                TextDecoration.None
        }
    }
    // Highlights a sub-attribute in PROCESSED state that is neither deleted nor fully processed.
    // Unlike attribute rows, it does not check dishType or the NO type.
    val backgroundProvider = remember {
        derivedStateOf {
            if (!subAttr.isDeleted.value && subAttr.state.value == KdsStateEnum.PROCESSED && !subAttr.isFullProcessed.value)
                Color(0xFFE0FFE1)
            else
                Color.Transparent
        }
    }

    val fontSize = model.fontSizeType.collectAsState()
    val isBothLanguage = model.isBothLanguage.collectAsState()
    val textLanguage = model.textLanguage.collectAsState()
    // displayedName is the current-language name. displayedNameEn holds the other one: name when
    // the language is English, nameEn otherwise.
    val displayedName = remember {
        derivedStateOf {
            if (textLanguage.value == LanguageCode.English)
                subAttr.nameEn.value
            else
                subAttr.name.value
        }
    }
    val displayedNameEn = remember {
        derivedStateOf {
            if (textLanguage.value == LanguageCode.English)
                subAttr.name.value
            else
                subAttr.nameEn.value
        }
    }

    // Horizontal padding is 50dp under a visible dish row and 30dp otherwise.
    ConstraintLayout(
        Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(color = backgroundProvider.value)
            .padding(
                horizontal = if (shouldShowSummaryChecker) 50.dp else 30.dp,
                vertical = 6.dp
            )
    ) {
        val (refAttrQuantity, refAttr, action) = createRefs()
        subAttr.quantity.value.let {
            Text(
                text = it,
                modifier = Modifier.constrainAs(refAttrQuantity) {
                    start.linkTo(parent.start)
                    // The quantity is aligned to the name's top.
                    top.linkTo(refAttr.top)
                },
                style = TextStyle(
                    color = colorQuantityTextProvider.value,
                    fontSize = fontSize.value.size4,
                    fontWeight = FontWeight.Bold,
                    textDecoration = textDecorationTypeProvider.value,
                ),
            )
        }

        buildAnnotatedString {
            if (subAttr.originAttrType != SpecialActionTypeEnum.NONE) {
                withStyle(
                    style = SpanStyle(
                        color = actionTypeColorProvider.value,
                        fontSize = fontSize.value.size4
                    )
                ) {
                    // The action prefix uses the same resource lookup as attribute rows and is
                    // upper-cased.
                    model.actionTypeResource.value.getString(subAttr.actionType.intValue).uppercase()
                        .let { append(it) }
                }
                append("  ")
            }
            withStyle(
                style = SpanStyle(
                    fontSize = fontSize.value.size4,
                )
            ) {
                if (isBothLanguage.value)
                    append(displayedName.value)
                else
                    displayedName.value.ifEmpty { displayedNameEn.value }.let {
                        append(it)
                    }
            }

            // The second-language name is appended directly after the first, at the same size,
            // when it is not empty and differs from it.
            if (isBothLanguage.value && displayedNameEn.value.isNotEmpty() && displayedName.value != displayedNameEn.value) {
                withStyle(
                    style = SpanStyle(
                        fontSize = fontSize.value.size4,
                    )
                ) {
                    append(displayedNameEn.value)
                }
            }
        }.let {
            Text(
                text = it,
                modifier = Modifier
                    .constrainAs(refAttr) {
                        // With an empty quantity the name starts from the parent edge, 8dp in.
                        start.linkTo(
                            if (subAttr.quantity.value.isEmpty()) parent.start else refAttrQuantity.end,
                            margin = 8.dp
                        )
                        end.linkTo(action.start)
                        top.linkTo(parent.top)
                        width = Dimension.fillToConstraints
                    },
                style = TextStyle(
                    color = colorTextProvider.value,
                    fontSize = fontSize.value.size4,
                    fontWeight = FontWeight.Bold,
                    textDecoration = textDecorationTypeProvider.value,
                ),
            )
        }

        // An invisible 36dp box at the end, spanning from the quantity's top to the name's bottom.
        // It also serves as the end anchor for the name.
        Box(
            modifier = Modifier
                .height(36.dp)
                .constrainAs(action) {
                    end.linkTo(parent.end)
                    top.linkTo(refAttrQuantity.top)
                    bottom.linkTo(refAttr.bottom)
                }
        )
    }
}

/**
 * Passes one sub-attribute from a list to ItemProcessOrderItemSubAttr. The list is typed
 * List<Any?> and each element is cast on use, so any element that is not a non-null Attr fails the
 * cast and throws.
 */
private class SubAttrItemContent(
	private val items: List<Any?>,
	private val isExistPrinter: Boolean,
	private val homeUiStateViewModel: HomeUiStateViewModel
) {
	@Composable
	fun invoke(scope: LazyItemScope, index: Int) {
		val attr = items[index] as ItemHomeOrderContent.Attr
		ItemProcessOrderItemSubAttr(
			attr,
			isExistPrinter,
			homeUiStateViewModel
		)
	}
}

// State accessors and setters that the page's composables read and write.

private fun setItemDialogInput(state: MutableState<String>, value: String) {
    // Writing the value recomposes everything that read this state.
    state.value = value
}

/**
 * Each accessor below returns the state's current value. Read during composition, it subscribes
 * the caller to later changes.
 */
private fun itemDialogEnabled(state: State<Boolean>): Boolean = state.value

private fun itemDialogInput(state: State<String>): String = state.value

private fun itemDialogDetail(state: State<String>): String = state.value

private fun itemDialogConfirmEnabled(state: State<Boolean>): Boolean = state.value

private fun setAttrDialogInput(state: MutableState<String>, value: String) {
    state.value = value
}

private fun attrDialogEnabled(state: State<Boolean>): Boolean = state.value

private fun attrDialogInput(state: State<String>): String = state.value

private fun attrDialogDetail(state: State<String>): String = state.value

private fun attrDialogConfirmEnabled(state: State<Boolean>): Boolean = state.value

private fun orderBackground(state: State<Color>): Color = state.value

private fun itemTextColor(state: State<Color>): Color = state.value

private fun itemDecoration(state: State<TextDecoration>): TextDecoration = state.value

private fun itemAccentColor(state: State<Color>): Color = state.value

private fun itemSelected(state: State<Boolean>): Boolean = state.value

private fun itemCompleted(state: State<Boolean>): Boolean = state.value

private fun itemCancelled(state: State<Boolean>): Boolean = state.value

private fun itemCountText(state: State<String>): String = state.value

private fun itemNameText(state: State<String>): String = state.value

private fun itemUrgent(state: State<Boolean>): Boolean = state.value

private fun itemExpanded(state: State<Boolean>): Boolean = state.value

private fun attrTextColor(state: State<Color>): Color = state.value

private fun attrCountColor(state: State<Color>): Color = state.value

private fun attrBorderColor(state: State<Color>): Color = state.value

private fun attrDecoration(state: State<TextDecoration>): TextDecoration = state.value

private fun attrAccentColor(state: State<Color>): Color = state.value

private fun attrSelected(state: State<Boolean>): Boolean = state.value

private fun attrCompleted(state: State<Boolean>): Boolean = state.value

private fun attrCancelled(state: State<Boolean>): Boolean = state.value

private fun attrCountText(state: State<String>): String = state.value

private fun attrNameText(state: State<String>): String = state.value

private fun attrUrgent(state: State<Boolean>): Boolean = state.value

private fun subAttrTextColor(state: State<Color>): Color = state.value

private fun subAttrCountColor(state: State<Color>): Color = state.value

private fun subAttrBorderColor(state: State<Color>): Color = state.value

private fun subAttrDecoration(state: State<TextDecoration>): TextDecoration = state.value

private fun subAttrAccentColor(state: State<Color>): Color = state.value

private fun subAttrCountText(state: State<String>): String = state.value

private fun subAttrNameText(state: State<String>): String = state.value

/**
 * The icon fills whatever size its parent gives it, so the caller sets the icon size.
 */
@Composable
private fun CloseDialogIcon() {
    Image(painter = painterResource(id = R.drawable.close_dialog_icons), contentDescription = "", modifier = Modifier.fillMaxSize())
}
