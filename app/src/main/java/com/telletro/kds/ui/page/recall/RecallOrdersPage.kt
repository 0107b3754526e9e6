/*
 * Renders a vertical pager of history orders that can be recalled, plus the card, row and label
 * composables that draw each order. RecallOrdersPage picks one of four outcomes: a disconnect
 * card, a print-theme prompt, an empty state, or the pager. Each pager page passes a ten-order
 * slice to a five-column grid of ItemHistoryOrder cards. Clicking a card header starts
 * HomeOrderViewModel.recallOrder and toggles the order's shared isEnableClick flag until the flow
 * ends. Dish, attribute and sub-attribute rows derive colour, strike-through and one- or
 * two-language text from three inputs: the order's void flag, each item's deleted flag and
 * dishType, and the view model's language and font-size flows.
 */
package com.telletro.kds.ui.page.recall

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.telletro.kds.R
import com.telletro.kds.control.event.postToastEvent
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.types.FontSizeTypeEnum
import com.telletro.kds.global.common.types.LanguageCode
import com.telletro.kds.global.common.types.SpecialActionTypeEnum
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.DisconnectCard
import com.telletro.kds.ui.widget.NoDataUi
import com.telletro.kds.ui.widget.NoPrintTheme
import com.telletro.kds.ui.widget.modifier.stableClickable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

@Composable
fun RecallOrdersPage(
    homeUiStateViewModel: HomeUiStateViewModel,
    homeOrderViewModel: HomeOrderViewModel,
    recallGridScroll: PagerState,
    goSetting: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both flows are collected as Compose state, so a change in the connection flag or the chosen
    // print theme recomposes the page and can switch which branch of the when below is shown.
    val isReconnect by homeUiStateViewModel.isReconnect.collectAsState()
    val currentPrintTheme by homeUiStateViewModel.printTheme.collectAsState()

    // BoxWithConstraints exposes maxHeight, the height left after the outer padding, and the card
    // height below is computed from it.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .padding(AppDesign.dp_10)
    ) {
        // The scope lives only while this page stays in composition; recall flows started from a
        // card are launched in it, so leaving the page cancels any recall still being collected.
        val coroutineScope = rememberCoroutineScope()
        // 每项高度：可用高度减去 dp_10 后的一半
        val pageModifierHeight =
            (maxHeight - AppDesign.dp_10) / 2 + 0.5.dp

        // Branch order sets the priority: a lost connection hides everything else, then a missing
        // print theme, then an empty history list; the pager is built only when all three checks
        // pass.
        when {
            isReconnect -> {
                DisconnectCard()
            }

            currentPrintTheme == null -> {
                // goSetting is the only action offered here, so a print theme must be chosen
                // before any order is shown.
                NoPrintTheme { goSetting() }
            }

            homeOrderViewModel.historyOrders.isEmpty() -> {
                NoDataUi(false)
            }

            else -> {
                // pageModifierHeight becomes every card's height, and with 10 orders per page in 5
                // columns each page has two rows. Example: with maxHeight 610.dp and
                // AppDesign.dp_10 at 10.dp, each card is (610 - 10) / 2 + 0.5 = 300.5.dp, and two
                // rows plus the grid's 10.dp gap take 611.dp. The page count comes from
                // recallGridScroll itself.
                VerticalPager(state = recallGridScroll) { page ->
                    ItemsHistoryOrdersGrid(homeOrderViewModel, page, pageModifierHeight, homeUiStateViewModel, coroutineScope)
                }
            }
        }

    }

}

/**
 * Full-width centred banner showing the ready-time label followed by order.readyTime. The text
 * size is size3 of the collected font-size type, so changing the font size in the view model
 * recomposes it.
 */
@Composable
fun OrderReadyTime(vmHomeUi: HomeUiStateViewModel, order: ItemHomeOrder) {
    // resources is delegated from the main view model's state, so a new Resources value recomposes
    // the label text.
    val resources by LocalMainViewModel.current.resources
    val fontSizeType = vmHomeUi.fontSizeType.collectAsState()

    Box(modifier = Modifier
        .fillMaxWidth()
        .wrapContentHeight()
        .background(color = Color(0xFF80CAFF))
        .padding(10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "${resources.getString(R.string.head_order_ready_time)} ${order.readyTime.value}",
            style = TextStyle(
                fontSize = fontSizeType.value.size3,
                fontWeight = FontWeight.Bold,
                color = Color.Black,
            ),
        )
    }
}

/**
 * One pager page: slices the history list by page and lays the slice out as cards, each of which
 * can start a recall.
 */
@Composable
fun PagerScope.ItemsHistoryOrdersGrid(
    homeOrderViewModel: HomeOrderViewModel,
    page: Int,
    itemHeight: Dp,
    homeUiStateViewModel: HomeUiStateViewModel,
    scope: CoroutineScope,
) {
    // Each page shows a slice of up to 10 history orders
    val state = remember(homeOrderViewModel.historyOrders, page) {
        derivedStateOf {
            // Worked example with 23 orders. Page 0 covers 0 until 10. Page 2 starts at 20 and
            // ends at min(30, 23) = 23, so it holds three orders. Page 3 starts at 30 with end 23,
            // so it falls into the empty branch below.
            val startIndex = page * 10
            val endIndex = (startIndex + 10).coerceAtMost(homeOrderViewModel.historyOrders.size)
            // An empty history list or a page past the end yields a fresh empty list, so subList
            // is called only with 0 <= start < end <= size. remember recomputes when the list
            // reference or the page changes.
            if (endIndex == 0 || startIndex >= endIndex || startIndex >= homeOrderViewModel.historyOrders.size) mutableStateListOf()
            else homeOrderViewModel.historyOrders.subList(startIndex, endIndex)
        }
    }
    val verticalArrangement = Arrangement.spacedBy(10.dp)
    val horizontalArrangement = Arrangement.spacedBy(10.dp)
    // Fixed(5) with at most 10 orders per page gives at most two rows, matching the half-height
    // itemHeight each card receives.
    LazyVerticalGrid(
        columns = GridCells.Fixed(5),
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = verticalArrangement,
        horizontalArrangement = horizontalArrangement,
    ) {
        // orderId keys must be unique within the slice, because Compose lazy layouts throw on
        // duplicate keys. The key also keeps each card's remembered state attached to its order
        // when the slice shifts.
        items(
            items = state.value,
            key = { it.bean.orderId },
        ) {
            // actionProcessOrder runs when a card header is clicked. It first clears isEnableClick
            // so the header's stableClickable ignores further clicks while the recall runs; every
            // path below sets the flag back to true.
            ItemHistoryOrder(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(itemHeight),
                order = it,
                vmHomeUi = homeUiStateViewModel,
                vmHomeOrder = homeOrderViewModel,
                actionProcessOrder = { pOrder: ItemHomeOrder ->
                    pOrder.isEnableClick.value = false
                    homeOrderViewModel.recallOrder(pOrder)?.onEach { result ->
                        pOrder.isEnableClick.value = true
                        // An emitted result other than 0 counts as failure and posts the
                        // label_process_fail toast; clicks are re-enabled on every emission either
                        // way.
                        if (result != 0)
                            postToastEvent(R.string.label_process_fail)
                    }?.onCompletion {
                        // onCompletion runs when the flow finishes, fails or is cancelled, for
                        // example when scope is cancelled because the page left composition, so
                        // the header never stays disabled after an error.
                        pOrder.isEnableClick.value = true
                    }?.launchIn(scope) ?: run {
                        // launchIn returns a non-null Job, so this branch runs only when
                        // recallOrder returned null and no flow was started; without it the card
                        // would stay unclickable.
                        pOrder.isEnableClick.value = true
                    }
                },
            )
        }
    }
}

@Composable
fun HistoryOrderNoteCard(order: ItemHomeOrder, model: HomeUiStateViewModel) {
    val mainViewModel = LocalMainViewModel.current
    // The !! makes loaded resources a precondition: if the main view model's resources state is
    // still null, composing this card throws NullPointerException.
    val resources = mainViewModel.resources.value!!
    // 是否 展开 note
    var expanded by rememberSaveable {
        mutableStateOf(false)
    }
    // rememberSaveable keeps both flags for this composable position across configuration changes
    // and saved-state restoration.
    var overflow by rememberSaveable {
        mutableStateOf(false)
    }

    val fontSize = model.fontSizeType.collectAsState()

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color(0xFFEAEAEA))
            .padding(10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom
    ) {
        Text(
            "${resources.getString(R.string.note_text)}:${order.note.value}",
            style = TextStyle(
                color = Color(0xFF999999),
                fontSize = fontSize.value.size4,
                fontWeight = FontWeight.Bold
            ),
            maxLines = if (expanded) Int.MAX_VALUE else 3,
            overflow = TextOverflow.Ellipsis,
            softWrap = true,
            onTextLayout = { textLayoutResult ->
                if(!expanded) {
                    // overflow is updated only while collapsed. Once expanded, maxLines is
                    // Int.MAX_VALUE and the text no longer overflows, so updating it then would
                    // hide the button and leave no way to collapse the note.
                    overflow = textLayoutResult.hasVisualOverflow
                }
            },
            modifier = Modifier
                .weight(1f)
                .animateContentSize(animationSpec = tween(300))
        )
        Spacer(modifier = Modifier.width(10.dp))
        // When the button is absent, a 40.dp spacer of the same width takes its place, so the
        // weighted text keeps one width and does not reflow when the button appears.
        if (overflow) {
            IconButton(onClick = {
                expanded = !expanded
            }, modifier = Modifier.size(40.dp)) {
                // The arrow points up while expanded and down while collapsed, and each click
                // flips expanded.
                Image(
                    painter = painterResource(if (expanded) R.drawable.note_arrow_top_icons else R.drawable.note_arrow_down_icons),
                    contentDescription = "",
                    modifier = Modifier.fillMaxSize()
                )
            }
        } else {
            Spacer(modifier = Modifier.width(40.dp))
        }
    }
}

/**
 * Centered line with the ready time of a history order.
 */
@Composable
fun HistoryOrderReadyTime(vmHomeUi: HomeUiStateViewModel, order: ItemHomeOrder) {
    val resources by LocalMainViewModel.current.resources
    // .value is read at once, so the local holds this composition's font-size type; the collected
    // state still triggers a recomposition when the type changes.
    val fontSize = vmHomeUi.fontSizeType.collectAsState().value
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color(0xFFEAEAEA))
            .padding(PaddingValues(10.dp)),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = resources.getString(R.string.head_order_ready_time) + " " + order.readyTime.value,
            style = TextStyle(
                color = Color(0xFFA3A3A3),
                fontSize = fontSize.size3,
                fontWeight = FontWeight.Bold
            )
        )
    }
}


/**
 * Card of a history order: header on top, content below; voided orders get a tinted background.
 */
@Composable
fun ItemHistoryOrder(
    modifier: Modifier,
    order: ItemHomeOrder,
    vmHomeUi: HomeUiStateViewModel,
    vmHomeOrder: HomeOrderViewModel,
    actionProcessOrder: (ItemHomeOrder) -> Unit,
    density: Density = LocalDensity.current
) {
    // resources may be null at this point. The !! in the header call below throws if it is, and
    // after that check the compiler smart-casts this local val, which is how
    // HistoryOrderBoxContent receives a non-null Resources.
    val resources = LocalMainViewModel.current.resources.value
    // One list state per card is created here and handed to the content, so the content's scroll
    // position survives recomposition.
    val scroll = rememberLazyListState()

    val fontSize = vmHomeUi.fontSizeType.collectAsState()

    // remember has no key, so the derived state keeps reading the order object seen at first
    // composition; the grid's orderId key ties each card slot to one order.
    val void = remember {
        derivedStateOf { order.isVoidOrder.value }
    }

    // The background switches on the void flag. The corner radius uses AppDesign.dp_10, the same
    // radius as the header's top corners.
    Box(
        modifier
            .background(
                if (void.value) Color(0xFFEAEBED) else Color.White,
                RoundedCornerShape(AppDesign.dp_10)
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ItemProcessOrderHeader(
                order,
                actionProcessOrder,
                fontSize = fontSize,
                resources = resources!!,
                model = vmHomeOrder
            )
            // HistoryOrderBoxContent returns a function that is invoked with this
            // BoxWithConstraints scope, so the content composes with access to the box's measured
            // constraints.
            BoxWithConstraints {
                HistoryOrderBoxContent(
                    listState = scroll,
                    resources = resources,
                    order = order,
                    density = density,
                    vmHomeUi = vmHomeUi,
                    isVoidOrder = void,
                )(this)
            }
        }

    }
}

// Header row of a recalled order: number, order type, update time, table and waiter.
@Composable
private fun ItemProcessOrderHeader(
    data: ItemHomeOrder,
    itemClick: (order: ItemHomeOrder) -> Unit,
    fontSize: State<FontSizeTypeEnum> = mutableStateOf(FontSizeTypeEnum.FONT_SIZE_MEDIUM),
    resources: Resources,
    model: HomeOrderViewModel,
) {
    // Clicking anywhere on the header calls itemClick. stableClickable is enabled only while
    // data.isEnableClick is true, and actionProcessOrder clears that flag while a recall runs;
    // reading the value here makes the header recompose when the flag flips.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(
                color = Color(0xFF515167),
                shape = RoundedCornerShape(AppDesign.dp_10, AppDesign.dp_10)
            )
            .stableClickable(
                enabled = data.isEnableClick.value,
                500L,
                onClick = { itemClick(data) }
            )
            .padding(
                PaddingValues(
                    horizontal = AppDesign.dp_10,
                    vertical = AppDesign.dp_10,
                )
            ),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        //start
        Row(
            modifier = Modifier
                .wrapContentWidth()
                .wrapContentHeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // Sizes come from fontSize.value, so the collected state that ItemHistoryOrder passes
            // makes the header follow font-size changes; the mutableStateOf default is a fixed
            // medium size.
            Text(
                text = "#",
                style = TextStyle(
                    color = Color.White,
                    fontSize = fontSize.value.orderNoFlag,
                    fontWeight = FontWeight.Bold,
                )
            )

            Spacer(modifier = Modifier.width(4.dp))

            data.orderNo.value.let { orderNoStr ->
                Text(
                    text = orderNoStr,
                    style  = TextStyle(
                        color = Color.White,
                        fontSize = when(orderNoStr.length > 2){
                            // Numbers longer than two characters switch to orderNo3. For example,
                            // "42" uses orderNo and "123" uses orderNo3.
                            true -> fontSize.value.orderNo3
                            else -> fontSize.value.orderNo
                        },
                        fontWeight = FontWeight.Bold
                    ),
                    maxLines = 1
                )
            }
        }

        // 20.dp separates the number block from the weighted centre column, which takes all
        // remaining width.
        Spacer(modifier = Modifier.width(20.dp))

        //center
        Column(
            modifier = Modifier
                .weight(1f)
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            //top
            Row (
                modifier = Modifier
                    .wrapContentHeight(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                //Order Type
                Text(
                    text = data.orderTypeLangName.value?.takeIf { it.isNotEmpty() } ?: resources.getString(data.orderType.intValue),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier
                        .weight(1f)
                        .widthIn(min = 130.dp),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = fontSize.value.orderType,
                        fontWeight = FontWeight.Bold
                    )
                )

                // The update time uses a fixed 22.sp and ignores the font-size type. The order
                // type beside it is orderTypeLangName when non-empty, otherwise the string
                // resource whose id is orderType, so orderType must hold a valid id or getString
                // throws Resources.NotFoundException.
                Text(
                    text = data.orderUpdateTime.value,
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.W300,
                    )
                )
            }

            Spacer(modifier = Modifier.width(3.dp))

            //bottom
            Row (
                modifier = Modifier
                    .wrapContentHeight(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Table and waiter each appear only while the view model's matching flag is on. An
                // empty value falls back to the no_data_placeholder string, so the row keeps its
                // text height.
                if (model.isShowOrderTableName.value) {
                    //table
                    Text(
                        text = data.tableName.value.ifEmpty { resources.getString(R.string.no_data_placeholder) },
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        modifier = Modifier
                            .weight(1f)
                            .widthIn(
                                min = 130.dp,
                            ),
                        style = TextStyle(
                            color = Color.White,
                            fontSize = fontSize.value.tableName,
                            fontWeight = FontWeight.W400
                        ),
                    )
                }

                // Table and waiter both take weight 1f, with minimum widths of 130.dp and 120.dp.
                // With both shown the row splits evenly and the waiter text sits at the end.
                if (model.isShowOrderWaiter.value){
                    //waiter
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .widthIn(min = 120.dp)
                            .wrapContentHeight(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.End
                    ) {
                        Text(
                            text = data.waiterName.value.ifEmpty { resources.getString(R.string.no_data_placeholder) },
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = TextStyle(
                                color = Color.White,
                                fontSize = fontSize.value.waiter,
                                fontWeight = FontWeight.W300
                            )
                        )
                    }
                }
            }
        }
    }
}

// One history order item: quantity and dish name, refund marker and the list of attributes.
@Composable
internal fun ItemHistoryOrderItem(
    dish: ItemHomeOrderContent.Dish,
    model: HomeUiStateViewModel
) {
    // The void flag comes from the parent order. On a void order every dish is drawn in the plain
    // colour without strike-through, even when it is deleted.
    val isVoidOrder = remember {
        derivedStateOf {
            dish.order.isVoidOrder.value
        }
    }

    val itemTextColor = remember {
        derivedStateOf {
            // A dish counts as refunded when it is deleted or its dishType is 1. Example: a
            // deleted dish on a live order gets 0xFFFF8282 and LineThrough; the same dish on a
            // void order gets 0xFF999999 and no decoration.
            if (!isVoidOrder.value && (dish.isDeleted.value || dish.dishType.intValue == 1)) {
                Color(0xFFFF8282)
            } else {
                Color(0xFF999999)
            }
        }
    }
    val itemTextDecoration = remember {
        derivedStateOf {
            if (!isVoidOrder.value && (dish.isDeleted.value || dish.dishType.intValue == 1)) {
                TextDecoration.LineThrough
            } else {
                TextDecoration.None
            }
        }
    }

    // isRefundOrder ignores the void flag; the cancel icon below combines it with !isVoidOrder.
    val isRefundOrder = remember {
        derivedStateOf {
            dish.isDeleted.value || dish.dishType.intValue == 1
        }
    }

    val fontSize1 = model.fontSizeType.collectAsState()
    val isBothLanguage = model.isBothLanguage.collectAsState()
    val textLanguage = model.textLanguage.collectAsState()
    // dishNameText is in the display language: nameEn for English, name otherwise. A weighed dish
    // appends "(weight+unit)" and a non-empty sku appends "(sku)". Example in English: nameEn
    // "Beef", goodsWeight "0.5", weightUnitEnName "kg" and skuName "Large" give
    // "Beef(0.5kg)(Large)", and an empty sku gives "Beef(0.5kg)". English reads skuName and
    // weightUnitEnName; the other language reads skuCnName and weightUnitCnName.
    val dishNameText = remember {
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
    // dishNameText2 is dishNameText with the languages swapped; it supplies the other-language
    // name drawn as the second line.
    val dishNameText2 = remember {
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

    // The quantity-and-name line appears only while this flag is true; the attribute list below is
    // composed either way.
    val isCurrentSelectedPrinter = remember {
        derivedStateOf {
            dish.isCurrentSelectedPrinter.value
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth().wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (isCurrentSelectedPrinter.value) {
            ConstraintLayout(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(PaddingValues(8.dp))
            ) {
                val (quantityText, dishNameTxt, cancelBtn) = createRefs()

                Text(
                    modifier = Modifier.constrainAs(quantityText) {
                        start.linkTo(parent.start, margin = 4.dp)
                        bottom.linkTo(dishNameTxt.bottom)
                    },
                    text = dish.quantity.value,
                    style = TextStyle(
                        color = itemTextColor.value,
                        fontWeight = FontWeight.Bold,
                        fontSize = fontSize1.value.size1,
                        lineHeight = 32.sp,
                        textDecoration = itemTextDecoration.value,
                    ),
                )

                Text(
                    modifier = Modifier.constrainAs(dishNameTxt) {
                        top.linkTo(parent.top, margin = 4.dp)
                        // The name starts a fixed 84.dp from the quantity's start rather than from
                        // its end, so names line up across rows whatever the quantity width.
                        start.linkTo(quantityText.start, margin = 84.dp)
                        end.linkTo(cancelBtn.start, margin = 4.dp)
                        // fillToConstraints gives the name exactly the width between its start and
                        // the cancelBtn reference, so long names wrap and do not push the icon
                        // out.
                        width = Dimension.fillToConstraints
                    },
                    text = buildAnnotatedString {
                        // With a non-empty primary name, it is drawn at size1; when both languages
                        // are on and the other name is non-empty and different, a newline and that
                        // name at size2 follow. With an empty primary and one language, ifEmpty
                        // falls back to the other name at size1. With an empty primary and both
                        // languages, only the other name is drawn, at size2 and without a newline.
                        if (dishNameText.value.isNotEmpty()) {
                            withStyle(
                                style = SpanStyle(
                                    fontSize = fontSize1.value.size1,
                                )
                            ) {
                                append(dishNameText.value)
                            }
                        } else if (!isBothLanguage.value) {
                            withStyle(
                                style = SpanStyle(
                                    fontSize = fontSize1.value.size1,
                                )
                            ) {
                                append(dishNameText.value.ifEmpty { dishNameText2.value })
                            }
                        }

                        if (isBothLanguage.value && dishNameText2.value.isNotEmpty() && dishNameText2.value != dishNameText.value) {
                            if (dishNameText.value.isNotEmpty()) {
                                append("\n")
                            }
                            withStyle(
                                style = SpanStyle(
                                    fontSize = fontSize1.value.size2,
                                )
                            ) {
                                append(dishNameText2.value)
                            }
                        }

                    },
                    style = TextStyle(
                        color = itemTextColor.value,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 32.sp,
                        textDecoration = itemTextDecoration.value,
                    ),
                )

                // The refund icon appears only on a live order. Otherwise an empty 36.dp-high Box
                // takes the cancelBtn reference, so the name's end constraint always has a target
                // and row height stays similar.
                if (!isVoidOrder.value && isRefundOrder.value) {
                    Image(
                        painter = painterResource(id = R.drawable.cancel_vegetables_icons),
                        contentDescription = "",
                        modifier = Modifier.size(36.dp).constrainAs(cancelBtn) {
                            this.end.linkTo(parent.end, margin = 18.dp)
                            top.linkTo(parent.top)
                            bottom.linkTo(dishNameTxt.bottom, 4.dp)
                        }
                    )
                } else {
                    Box(
                        modifier = Modifier.height(36.dp).constrainAs(cancelBtn) {
                            this.end.linkTo(parent.end, margin = 18.dp)
                            top.linkTo(parent.top, margin = 4.dp)
                            bottom.linkTo(dishNameTxt.top)
                        }
                    )
                }
            }
        }
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // heightIn(max = 9999.dp) gives the lazy list a finite maximum height; a LazyColumn
            // measured with an unbounded height in its scroll direction throws.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .heightIn(max = 9999.dp)
            ) {
                // Attribute keys come from beanUniqueId and must be unique within the dish.
                // ItemHistoryOrderItemContent returns a function that is invoked with the item
                // scope and the index.
                items(dish.attrs.size, key = { index ->
                    dish.attrs[index].beanUniqueId
                }) { index ->
                    ItemHistoryOrderItemContent(
                        dish.attrs,
                        model,
                        isCurrentSelectedPrinter,
                    )(this, index)
                }
            }
        }
    }
}

// Refunded and normal text colours of a history attribute label, the same as the dish rows use.
private val LabelRedColor = Color(0xFFFF8282)
private val LabelBlackColor = Color(0xFF999999)

/**
 * Draws the attribute at index i of attrs: a quantity column while the printer flag is set, plus a
 * one- or two-language label. i must be a valid index, since every derived state below reads
 * attrs[i].
 */
@Composable
fun ItemHistoryOrderItemAttrContent(
    attrs: MutableList<ItemHomeOrderContent.Attr>,
    uiStateViewModel: HomeUiStateViewModel,
    isCurrentSelectedPrinter: State<Boolean>,
    i: Int
) {
    val isVoidOrder = remember {
        derivedStateOf {
            attrs[i].order.isVoidOrder.value
        }
    }
    val textLanguage = uiStateViewModel.textLanguage.collectAsState()
    val isBothLanguage = uiStateViewModel.isBothLanguage.collectAsState()
    val attrFontSize = uiStateViewModel.attrFontSizeType.collectAsState()

    // The refund rule matches the dish rows: deleted or dishType 1 on a live order gives
    // LabelRedColor and strike-through, and a void order always gives LabelBlackColor with no
    // decoration.
    val itemTextColor1 = remember {
        derivedStateOf {
            if (!isVoidOrder.value && (attrs[i].isDeleted.value || attrs[i].dishType.intValue == 1)) {
                LabelRedColor
            } else {
                LabelBlackColor
            }
        }
    }
    val itemTextDecoration1 = remember {
        derivedStateOf {
            if (!isVoidOrder.value && (attrs[i].isDeleted.value || attrs[i].dishType.intValue == 1)) {
                TextDecoration.LineThrough
            } else {
                TextDecoration.None
            }
        }
    }

    // attrText is an optional "group:" prefix followed by the name, both in the display language.
    // Example in English: groupNameEn "Spice" and nameEn "Mild" give "Spice:Mild"; an empty
    // groupNameEn gives just "Mild".
    val attrText = remember {
        derivedStateOf {
            (if (textLanguage.value == LanguageCode.English) {
                if (attrs[i].groupNameEn.value.isNotEmpty()) {
                    attrs[i].groupNameEn.value + ":"
                } else {
                    ""
                }
            } else {
                if (attrs[i].groupName.value.isNotEmpty()) {
                    attrs[i].groupName.value + ":"
                } else {
                    ""
                }
            }) +
                    if (textLanguage.value == LanguageCode.English) {
                        attrs[i].nameEn.value
                    } else {
                        attrs[i].name.value
                    }
        }
    }

    // attrText2 builds the same prefix and name in the other language and feeds the second line.
    val attrText2 = remember {
        derivedStateOf {
            (if (textLanguage.value == LanguageCode.English) {
                if (attrs[i].groupName.value.isNotEmpty()) {
                    attrs[i].groupName.value + ":"
                } else {
                    ""
                }
            } else {
                if (attrs[i].groupNameEn.value.isNotEmpty()) {
                    attrs[i].groupNameEn.value + ":"
                } else {
                    ""
                }
            }) + if (textLanguage.value == LanguageCode.English) {
                attrs[i].name.value
            } else {
                attrs[i].nameEn.value
            }
        }
    }

    ConstraintLayout(
        modifier = Modifier.fillMaxWidth().wrapContentHeight()
    ) {
        val (attrTextTxt, attrQuantityTxt) = createRefs()

        if (isCurrentSelectedPrinter.value) {
            // The quantity column is composed only for the selected printer. Its maxLines matches
            // the label's, so both allow a second line when two languages are shown.
            Text(
                modifier = Modifier
                    .wrapContentHeight()
                    .padding(start = attrFontSize.value.value.dp * 0, end = 8.dp)
                    .width(IntrinsicSize.Max)
                    .constrainAs(attrQuantityTxt) {
                        start.linkTo(parent.start)
                        top.linkTo(attrTextTxt.top)
                        bottom.linkTo(attrTextTxt.bottom)
                    },
                text = attrs[i].quantity.value,
                softWrap = true,
                maxLines = if (isBothLanguage.value) 2 else 1,
                style = TextStyle(
                    color = itemTextColor1.value,
                    fontWeight = FontWeight.Bold,
                    fontSize = attrFontSize.value,
                    lineHeight = 28.sp,
                    textDecoration = itemTextDecoration1.value,
                ),
            )

        }

        Text(
            modifier = Modifier
                .constrainAs(attrTextTxt) {
                    // The label starts 36.dp from the quantity's start and fills to 4.dp before
                    // the parent end.
                    start.linkTo(attrQuantityTxt.start, margin = 36.dp)
                    end.linkTo(parent.end, margin = 4.dp)
                    width = Dimension.fillToConstraints
                }
                .padding(end = 8.dp)
                .wrapContentHeight(),
            text = buildAnnotatedString {
                // The span rules match the dish name: primary text first, a fallback to attrText2
                // only when a single language is shown, then the other language on a new line when
                // it is non-empty and different.
                if (attrText.value.isNotEmpty()) {
                    withStyle(
                        style = SpanStyle(
                            fontSize = attrFontSize.value,
                        )
                    ) {
                        append(attrText.value)
                    }
                } else if (!isBothLanguage.value) {
                    withStyle(
                        style = SpanStyle(
                            fontSize = attrFontSize.value,
                        )
                    ) {
                        append(attrText.value.ifEmpty { attrText2.value })
                    }
                }

                if (isBothLanguage.value && attrText2.value.isNotEmpty() && attrText2.value != attrText.value) {
                    if (attrText.value.isNotEmpty()) {
                        append("\n")
                    }
                    // The second language is 4 sp smaller than the attribute size; for example,
                    // 24.sp gives 20.sp.
                    withStyle(
                        style = SpanStyle(
                            fontSize = (attrFontSize.value.value - 4).sp,
                        )
                    ) {
                        append(attrText2.value)
                    }
                }

            },
            softWrap = true,
            maxLines = if (isBothLanguage.value) 2 else 1,
            style = TextStyle(
                color = itemTextColor1.value,
                fontWeight = FontWeight.Bold,
                lineHeight = 28.sp,
                textDecoration = itemTextDecoration1.value,
            ),
        )
    }
}

/**
 * Renders one item attribute row and then its subAttrs as sub-attribute rows.
 */
@Composable
internal fun ItemHistoryOrderItemAttr(attr: ItemHomeOrderContent.Attr, isExistPrinter: Boolean, model: HomeUiStateViewModel, context: Context = LocalContext.current, configuration: Configuration = LocalConfiguration.current) {
    // Layout switches on isExistPrinter: with it, a 30.dp start padding and size4 text, and
    // without it, 8.dp and size1. The refund icon needs isExistPrinter to be false.
    val isVoidOrder = remember { derivedStateOf { attr.order.isVoidOrder.value } }

    val textColor = remember {
        derivedStateOf {
            // isModify is forced to false on void orders, so their attributes keep the plain
            // colour even when deleted.
            val isModify = if (isVoidOrder.value) false else attr.isDeleted.value ||  (attr.dishType.intValue == 1)
            if (isModify) {
                // 已经删除的菜品文本颜色
                Color(0xFFFF8282)
            } else {
                Color(0xFF999999)
            }
        }
    }
    // 隐藏特殊功能码文本颜色
    val modeTextColor = remember {
        derivedStateOf {
            // Transparent hides the quantity of an attribute whose originAttrType is NO, but the
            // text still takes its width, so the name stays in the same place.
            when (attr.originAttrType) {
                SpecialActionTypeEnum.NO -> {
                    Color.Transparent
                }
                else -> {
                    Color(0xFF999999)
                }
            }
        }
    }

    val textDecorationType = remember {
        derivedStateOf {
            val isModify = if (isVoidOrder.value) false else attr.isDeleted.value ||  (attr.dishType.intValue == 1)
            if (isModify) {
                // 历史订单已经删除的菜品滑划线
                TextDecoration.LineThrough
            } else {
                TextDecoration.None
            }
        }
    }
    val fontSize = model.fontSizeType.collectAsState()
    val isBothLanguage = model.isBothLanguage.collectAsState()
    val textLanguage = model.textLanguage.collectAsState()

    // text1 is the name in the display language and text2 the name in the other language; text1
    // leads and text2 may follow.
    val text1 = remember {
        derivedStateOf {
            when (textLanguage.value) {
                LanguageCode.English -> {
                    attr.nameEn.value
                }
                else -> {
                    attr.name.value
                }
            }
        }
    }
    val text2 = remember {
        derivedStateOf {
            when (textLanguage.value) {
                LanguageCode.English -> {
                    attr.name.value
                }
                else -> {
                    attr.nameEn.value
                }
            }
        }
    }
    // 是否显示退菜标识
    val isRefundOrder = remember { derivedStateOf { !isExistPrinter && (attr.isDeleted.value ||  (attr.dishType.intValue == 1)) } }
    Column(
        modifier = Modifier.fillMaxWidth().wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The two paddings stack: 6.dp vertically first, then a start of 30.dp or 8.dp and an end
        // of 8.dp.
        ConstraintLayout(
            modifier = Modifier.fillMaxWidth().wrapContentHeight().padding(horizontal = 0.dp, vertical = 6.dp)
                .padding(
                    start = if (isExistPrinter) 30.dp else 8.dp,
                    top = 0.dp,
                    end = 8.dp,
                    bottom = 0.dp
                ),
        ){

            val (quantity, name, cancelImg) = createRefs()

            Text(
                attr.quantity.value,
                style = TextStyle(
                    color =  modeTextColor.value,
                    fontSize = if (isExistPrinter) fontSize.value.size4 else fontSize.value.size1,
                    fontWeight = FontWeight.Bold,
                    textDecoration = textDecorationType.value,
                ),
                modifier = Modifier.constrainAs(quantity) {
                    // The quantity's top is aligned to the name's top, so it sits on the first
                    // line of a wrapped name.
                    top.linkTo(name.top)
                    start.linkTo(parent.start, 0.dp)
                    width = Dimension.wrapContent
                }
            )
            // productName and action tag and 口味
            Text(
                buildAnnotatedString {
                    // Any attribute whose originAttrType is not NONE gets an action label, read
                    // from the separate actionTypeResource with actionType as the id, upper-cased
                    // and followed by two spaces. A label string "extra" would become "EXTRA  "
                    // before the name.
                    if (attr.originAttrType != SpecialActionTypeEnum.NONE) {
                        withStyle(
                            style = SpanStyle(
                                color = textColor.value,
                                fontSize = if (isExistPrinter) fontSize.value.size4 else fontSize.value.size1,
                            )
                        ) {
                            append(
                                model.actionTypeResource.value.getString(attr.actionType.intValue).uppercase(),
                            )
                        }
                        append("  ") // 空格
                    }

                    withStyle(
                        style = SpanStyle(
                            color = Color.Unspecified,
                            fontSize = if (isExistPrinter) fontSize.value.size4 else fontSize.value.size1,
                        )
                    ) {
                        // With both languages on, text1 is appended even when empty; with one
                        // language, an empty text1 falls back to text2. text2 is appended right
                        // after text1 with no separator, and only when it is non-empty and
                        // different.
                        if (isBothLanguage.value) {
                            append(text1.value)
                        } else {
                            append(text1.value.ifEmpty {
                                text2.value
                            })
                        }
                    }
                    // 另一种语言全不选不需要显示
                    if (isBothLanguage.value && text2.value.isNotEmpty() && (text1.value != text2.value)) {
                        withStyle(style = SpanStyle(
                            color = Color.Unspecified,
                            fontSize = if (isExistPrinter) fontSize.value.size4 else fontSize.value.size2,
                        )) {
                            append(text2.value)
                        }
                    }
                },
                style = TextStyle(
                    color = textColor.value,
                    fontWeight = FontWeight.Bold,
                    textDecoration = textDecorationType.value,
                ),
                modifier = Modifier.constrainAs(name) {
                    top.linkTo(parent.top, 0.dp)
                    start.linkTo(quantity.end, 0.dp)
                    end.linkTo(cancelImg.start, 0.dp)
                    width = Dimension.fillToConstraints
                }
            )
            // cancel
            if (!isVoidOrder.value && isRefundOrder.value) {
                // The icon appears only on live orders without a printer whose attribute is
                // deleted or of dishType 1. Otherwise the 36.dp Box keeps cancelImg constrained,
                // so the name's end link always resolves.
                Image(
                    painter = painterResource(R.drawable.cancel_vegetables_icons),
                    contentDescription = "",
                    modifier = Modifier
                        .size(36.dp)
                        .constrainAs(cancelImg) {
                            start.linkTo(name.end, 0.dp)
                            end.linkTo(parent.end, 0.dp)
                            top.linkTo(parent.top, 0.dp)
                            bottom.linkTo(parent.bottom, 0.dp)
                        },
                )
            }else{
                Box(modifier = Modifier.height(36.dp).constrainAs(cancelImg) {
                    start.linkTo(name.end, 0.dp)
                    end.linkTo(parent.end, 0.dp)
                    top.linkTo(parent.top, 0.dp)
                    bottom.linkTo(parent.bottom, 0.dp)
                })
            }
        }
        // 子项数据
        Box(modifier = Modifier.fillMaxWidth()) {
            // Sub-attributes go into a nested lazy list, bounded by the same finite maximum height
            // as the attribute list.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .heightIn(max = 9999.dp),
            ) {
                // Keys use beanUniqueId and must be unique among subAttrs.
                // ItemHistoryOrderItemAttrItemContent returns a function that is invoked with the
                // item scope and the index.
                items(attr.subAttrs.size, key = { attr.subAttrs[it].beanUniqueId }) { index ->
                    ItemHistoryOrderItemAttrItemContent(
                        attr.subAttrs,
                        isExistPrinter,
                        model,
                    )(this, index)
                }
            }
        }
    }
}

// Sub-attribute row of a recall order item: quantity, action label and name,
// with colours and decoration following the order state.
@Composable
internal fun ItemHistoryOrderItemSubAttr(
    subAttr: ItemHomeOrderContent.Attr,
    isExpanded: Boolean,
    model: HomeUiStateViewModel,
    context: Context = LocalContext.current,
    configuration: Configuration = LocalConfiguration.current,
) {
    // These derived states are read through by-delegation, so each use below reads the current
    // value and subscribes the composable to it.
    val isVoidOrder by remember { derivedStateOf { subAttr.order.isVoidOrder.value } }
    val textColor by remember {
        derivedStateOf {
            // The colour follows the same rule as dish and attribute rows: red only for deleted or
            // dishType 1 items on a live order.
            if (!isVoidOrder && (subAttr.isDeleted.value || subAttr.dishType.intValue == 1))
                Color(0xFFFF8282)
            else
                Color(0xFF999999)
        }
    }
    val modeTextColor by remember {
        derivedStateOf {
            // Like the attribute row, NO hides the quantity with Transparent but keeps its width.
            if (subAttr.originAttrType == SpecialActionTypeEnum.NO)
                Color.Transparent
            else
                Color(0xFF999999)
        }
    }
    val textDecorationType by remember {
        derivedStateOf {
            when {
                // The void check comes first, so a void order has no decoration even when the item
                // is deleted or dishType 1.
                isVoidOrder -> TextDecoration.None
                subAttr.isDeleted.value || subAttr.dishType.intValue == 1 -> TextDecoration.LineThrough
                else -> TextDecoration.None
            }
        }
    }
    val fontSize = model.fontSizeType.collectAsState()
    val isBothLanguage by model.isBothLanguage.collectAsState()
    val textLanguage by model.textLanguage.collectAsState()
    // firstLineText is the display-language name and secondLineText is the other language's name.
    val firstLineText by remember {
        derivedStateOf {
            if (textLanguage == LanguageCode.English) {
                subAttr.nameEn.value
            } else {
                subAttr.name.value
            }
        }
    }
    val secondLineText by remember {
        derivedStateOf {
            if (textLanguage == LanguageCode.English) {
                subAttr.name.value
            } else {
                subAttr.nameEn.value
            }
        }
    }
    // isExpanded widens the horizontal padding from 30.dp to 50.dp on both sides.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(
                PaddingValues(
                    horizontal = if (isExpanded) 50.dp else 30.dp,
                    vertical = 6.dp,
                )
            )
    ) {
        val (quantityRef, actionAndText, extraRef) = createRefs()
        Text(
            text = subAttr.quantity.value,
            modifier = Modifier.constrainAs(quantityRef) {
                top.linkTo(actionAndText.top)
                start.linkTo(parent.start)
            },
            style = TextStyle(
                color = modeTextColor,
                fontSize = fontSize.value.size4,
                fontWeight = FontWeight.Bold,
                textDecoration = textDecorationType
            )
        )

        // The label is rebuilt on each recomposition. Unlike the dish and attribute rows, every
        // span here uses size4, so both languages share one size.
        val finalText = buildAnnotatedString {
            if (subAttr.originAttrType != SpecialActionTypeEnum.NONE) {
                withStyle(
                    style = SpanStyle(
                        color = textColor,
                        fontSize = fontSize.value.size4
                    )
                ) {
                    // actionType must hold a valid string id in actionTypeResource, or getString
                    // throws Resources.NotFoundException.
                    val actionText = model.actionTypeResource.value.getString(subAttr.actionType.intValue)
                    append(actionText.uppercase())
                }
                append("  ")
            }
            withStyle(
                style = SpanStyle(
                    fontSize = fontSize.value.size4
                )
            ) {
                // Same fallback as the attribute row: with one language, an empty first name falls
                // back to the second. With both languages, the second name is appended directly
                // after the first only when it is non-empty and different.
                append(if (isBothLanguage) {
                    firstLineText
                } else {
                    firstLineText.ifEmpty {
                        secondLineText
                    }
                })
            }
            if (isBothLanguage && secondLineText.isNotEmpty() && firstLineText != secondLineText) {
                withStyle(
                    style = SpanStyle(
                        fontSize = fontSize.value.size4
                    )
                ) {
                    append(secondLineText)
                }
            }
        }
        // The text fills the space between 10.dp after the quantity and 10.dp before extraRef, so
        // it wraps rather than overlapping the spacer.
        Text(
            text = finalText,
            modifier = Modifier.constrainAs(actionAndText) {
                top.linkTo(parent.top)
                start.linkTo(quantityRef.end, margin = 10.dp)
                end.linkTo(extraRef.start, margin = 10.dp)

                width = Dimension.fillToConstraints
            },
            style = TextStyle(
                color = textColor,
                fontSize = fontSize.value.size4,
                fontWeight = FontWeight.Bold,
                textDecoration = textDecorationType
            )
        )
        // Fixed-height spacer placed after the text
        Box(
            modifier = Modifier
                .height(36.dp)
                .constrainAs(extraRef) {
                    // The 36.dp box is centred vertically on the quantity, which gives the row a
                    // minimum height around the quantity line.
                    top.linkTo(quantityRef.top)
                    bottom.linkTo(quantityRef.bottom)
                    start.linkTo(actionAndText.end)
                }
        )
    }
}

// Small readers that unwrap Compose state values for the history order, its dish rows,
// its attribute rows and its sub-attribute rows, plus a helper that picks the line
// decoration for a sub-attribute.
private fun readHistoryOrderFlag(state: State<Boolean>): Boolean = state.value
private fun readDishFlag(state: State<Boolean>): Boolean = state.value
private fun readDishColor(state: State<Color>): Color = state.value
private fun readDishDecoration(state: State<TextDecoration>): TextDecoration = state.value
private fun readDishDeletedFlag(state: State<Boolean>): Boolean = state.value
private fun readDishText(state: State<String>): String = state.value
private fun readDishNote(state: State<String>): String = state.value
private fun readDishVisibleFlag(state: State<Boolean>): Boolean = state.value
private fun readAttrFlag(state: State<Boolean>): Boolean = state.value
private fun readAttrColor(state: State<Color>): Color = state.value
private fun readAttrBackgroundColor(state: State<Color>): Color = state.value
private fun readAttrDecoration(state: State<TextDecoration>): TextDecoration = state.value
private fun readAttrText(state: State<String>): String = state.value
private fun readAttrNote(state: State<String>): String = state.value
private fun readAttrVisibleFlag(state: State<Boolean>): Boolean = state.value
private fun readSubAttrFlag(state: State<Boolean>): Boolean = state.value
private fun readSubAttrColor(state: State<Color>): Color = state.value
private fun readSubAttrBackgroundColor(state: State<Color>): Color = state.value
private fun readSubAttrDecoration(state: State<TextDecoration>): TextDecoration = state.value
private fun readSubAttrText(state: State<String>): String = state.value
private fun readSubAttrNote(state: State<String>): String = state.value

// Strikes the sub-attribute through when it is deleted or of dish type 1,
// unless the flag state suppresses it.
private fun subAttrDecorationFor(
    attr: ItemHomeOrderContent.Attr,
    deletedState: State<Boolean>
): TextDecoration {
    // Examples: deletedState false with attr.isDeleted true gives LineThrough; deletedState true
    // gives None whatever the attribute; deletedState false with a live item of dishType 0 gives
    // None.
    return if (!readSubAttrFlag(deletedState) && (attr.isDeleted.value || attr.dishType.intValue == 1)) {
        TextDecoration.LineThrough
    } else {
        TextDecoration.None
    }
}
