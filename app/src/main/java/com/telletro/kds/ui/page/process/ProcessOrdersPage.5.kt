package com.telletro.kds.ui.page.process

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.types.LanguageCode
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.theme.Orange
import com.telletro.kds.ui.widget.CustomDensity
import com.telletro.kds.ui.widget.KDSDialog
import com.telletro.kds.ui.widget.KdsButton
import com.telletro.kds.ui.widget.KdsCounter
import com.telletro.kds.ui.widget.KdsIcon
import com.telletro.kds.ui.widget.KdsImage
import com.telletro.kds.ui.widget.KdsText
import com.telletro.kds.ui.widget.roundedFlexibleHeight

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun AlignedCustomDishWidget(
    occasionalModel: ItemHomeOrderContent.OccasionalModel,
    customLabelSmallList: List<String>,
    state: LazyListState
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weighted so the name takes the width left over after the label badge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalAlignment = Alignment.Top
        ) {
            KdsIcon(
                alignment = Alignment.CenterVertically,
                modifier = Modifier.size(20.dp),
                icon = occasionalModel.finishIcon.intValue,
                color = occasionalModel.iconColor.intValue,
                tint = Color.White
            )
            Spacer(modifier = Modifier.padding(5.dp))
            // A 48.dp height holds exactly two 24.sp lines at font scale 1, matching maxLines = 2.
            // Longer names are ellipsized.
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
        // When there are no labels the badge is omitted entirely, and the name row gets the full
        // width.
        if (customLabelSmallList.isNotEmpty()) {
            // Labels wrap after five per row and are right-aligned. The badge is at least 50.dp
            // wide even for a single short label.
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
                    // Each label is kept to a single unwrapped line and is ellipsized rather than
                    // broken.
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
    // Remaining amount to cut is the total minus what is already processed, with a negative
    // processed value counted as zero. The result is truncated toward zero, so 5.0 total with 1.5
    // processed gives 3. Keyed on both values, so it is recomputed whenever either changes.
    var availableCutVegetablesCount by remember(dish.originQuality.doubleValue, dish.originProcessedQuality.doubleValue) {
        mutableIntStateOf((dish.originQuality.doubleValue - if (dish.originProcessedQuality.doubleValue > 0.0) dish.originProcessedQuality.doubleValue else 0.0).toInt())
    }
    // Starts at the full remaining amount. Because it is keyed on the remaining count, any typed
    // value is thrown away and reset whenever the dish's quantities change while the dialog is
    // open.
    var quantityProcessingText by remember(availableCutVegetablesCount) {
        mutableStateOf(availableCutVegetablesCount.toString())
    }
    // Saveable, so an open remark dialog stays open across configuration changes.
    var isShow by rememberSaveable { mutableStateOf(false) }
    // The cancel button appears only once some quantity has been processed, since there is nothing
    // to undo before that.
    val isShowCancelButton by remember { derivedStateOf { dish.originProcessedQuality.doubleValue > 0.0 } }
    val isBothLanguage = homeUiStateViewModel.isBothLanguage.collectAsState()
    val textLanguage = homeUiStateViewModel.textLanguage.collectAsState()
    // name in the current text language
    val text1 by remember {
        // The SKU name is appended in parentheses only when it is non-empty, for example
        // "Rice(Large)". Every language code other than English falls through to the Chinese
        // fields.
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
        // Mirror of the current-language name, built from the opposite field pair. It is only
        // shown when both languages are enabled.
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
    val boxHeight = remember { mutableStateOf(0.dp) }
    val isFirstClickNumber = remember { mutableStateOf(true) }
    // Confirm and cancel are blocked only while the text is empty. Text that does not parse as a
    // number still enables them; the callback is then skipped but the dialog still closes.
    val isEnableClick by remember { derivedStateOf { quantityProcessingText.isNotEmpty() } }
    // Closes the dialog once nothing is left to cut, including when processed exceeds the total.
    // This also runs on first composition, so a dish that is already fully processed closes the
    // dialog at once.
    LaunchedEffect(dish.originQuality.doubleValue, dish.originProcessedQuality.doubleValue) {
        if (dish.originQuality.doubleValue <= dish.originProcessedQuality.doubleValue) {
            onDismiss()
        }
    }
    // Turning off the platform default width lets the fixed 800.dp column set the dialog width.
    // Otherwise the platform's own width limit would apply.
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
                    KdsText(
                        text = dish.duplicatedCount,
                        fontWeight = FontWeight.Bold,
                        fontSize = 18.sp,
                        textAlign = TextAlign.Center,
                    )
                    // The remark button and its dialog exist only for a non-null, non-empty
                    // remark. The non-null assertion below depends on this check.
                    if (!dish.remark.value.isNullOrEmpty()) {
                        KDSDialog(
                            title = resources.getString(R.string.remark),
                            isOpen = isShow,
                            onClose = {
                                isShow = false
                            }) {
                            KdsText(
                                dish.remark.value!!,
                                fontWeight = FontWeight.Bold,
                                fontSize = 22.sp,
                                textAlign = TextAlign.Start,
                            )
                        }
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
                // The second-language name row is rendered only when both languages are enabled.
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
                    KdsImage(
                        dish.picture.value,
                        maxWidth = 100.dp, maxHeight = 100.dp
                    )
                    Spacer(modifier = Modifier.padding(5.dp))
                    // the counter's measured height is shared with the summary box beside it
                    Box(
                        modifier = Modifier.onGloballyPositioned {
                            // Height starts at 0.dp and is only known after the first layout pass.
                            // The summary box therefore renders with zero height for one frame
                            // before matching the counter.
                            boxHeight.value = with(density) { it.size.height.toDp() }
                        }
                    ) {
                        // Decrements are capped at the remaining amount. Any change from the
                        // counter replaces the pending text directly.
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
                    // Bound to the counter's measured height so both sit level. Until that
                    // measurement exists, this column is zero-high.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(boxHeight.value)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Orange, RoundedCornerShape(8.dp)),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        // Shows the pending amount exactly as typed, not normalised, followed by
                        // the unit.
                        KdsText(
                            text = "$quantityProcessingText${dish.unit}",
                            fontWeight = FontWeight.Bold,
                            fontSize = 25.sp,
                            color = Color.White,
                            textAlign = TextAlign.Center
                        )
                        // Processed and total are truncated to whole numbers for display, so 2.0
                        // of 5.0 shows as "2/5" followed by the unit.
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
                    // The callback runs before onDismiss, so the caller receives the amount while
                    // the dialog is still composed.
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
                            // Passes the same pending amount as confirm, but to the cancel
                            // callback. The dialog closes afterwards even if the text did not
                            // parse.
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
                        // Always enabled, and only closes the dialog, leaving all quantities
                        // unchanged.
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
