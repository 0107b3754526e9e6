package com.telletro.kds.ui.page.process

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.types.KdsStateEnum
import com.telletro.kds.global.common.types.LanguageCode
import com.telletro.kds.ui.widget.AddDishLabel
import com.telletro.kds.ui.widget.AddTimeLabel
import com.telletro.kds.ui.widget.modifier.stableClickable
import com.telletro.kds.util.TimeUtils

// 菜品行：数量、名称、状态标签、属性列表及切配弹窗
@Composable
private fun ItemProcessOrderItem(
    dish: ItemHomeOrderContent.Dish,
    model: HomeUiStateViewModel,
    onDishProcess: ((dish: ItemHomeOrderContent.Dish, qty: Double, isRefund: Boolean) -> Unit)? = null,
    onAttrProcess: ((attr: ItemHomeOrderContent.Attr, qty: Double, isRefund: Boolean) -> Unit)? = null,
    homeOrderViewModel: HomeOrderViewModel
) {
    // Order matters: a deleted or type-1 dish stays red even when it is also fully processed, and
    // only other fully processed dishes turn grey.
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
    // Any of the three conditions strikes the text through, so priority does not matter here.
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
    // The green background marks partial progress only: a type-0 dish that is PROCESSED but not
    // yet fully processed.
    val backgroundColor by remember {
        derivedStateOf {
            when {
                dish.dishType.intValue == 0 && dish.state.value == KdsStateEnum.PROCESSED &&
                        !dish.isFullProcessed.value -> Color(0xFFE0FFE1)
                else -> Color.Transparent
            }
        }
    }
    // The processed/total badge appears only in the same partial state, and never on deleted or
    // type-1 dishes.
    val cutVegetablesCountFlag by remember {
        derivedStateOf {
            !dish.isDeleted.value && dish.dishType.intValue != 1 &&
                    dish.state.value == KdsStateEnum.PROCESSED && !dish.isFullProcessed.value
        }
    }
    // The cut icon needs full processing and no refund condition, so a deleted dish shows the
    // refund icon instead.
    val isCutVegetables by remember {
        derivedStateOf {
            dish.isFullProcessed.value && !dish.isDeleted.value && dish.dishType.intValue != 1
        }
    }
    val isRefundOrder by remember {
        derivedStateOf { dish.isDeleted.value || dish.dishType.intValue == 1 }
    }
    val fontSize = model.fontSizeType.collectAsState()
    val isBothLanguage = model.isBothLanguage.collectAsState()
    val textLanguage = model.textLanguage.collectAsState()
    // text1 is the name in the selected language, with weight and unit right after the name and
    // the sku last. For example, name "Beef", goodsWeight 1.5, unit "kg", sku "Large" gives
    // "Beef(1.5kg)(Large)". An empty sku drops its brackets.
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

    // text2 mirrors text1 using the other language's fields, and becomes the secondary line.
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
    // Only type-0 dishes with isEnableClick set respond to clicks, so type-1 dishes are never
    // clickable.
    val canClick by remember {
        derivedStateOf { dish.isEnableClick.value && dish.dishType.intValue == 0 }
    }
    val isPrinterSelected by remember {
        derivedStateOf { dish.isCurrentSelectedPrinter.value }
    }
    Column(
        Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        // The add-dish label is drawn even when the printer is not selected.
        if (dish.isAddDish.value) {
            AddDishLabel()
        }
        // 当前打印机选中时才显示菜品行
        if (isPrinterSelected) {
            // The row is clickable only when a handler exists; without one, taps do nothing.
            val clickable = canClick && onDishProcess != null
            ConstraintLayout(
                modifier = Modifier
                    .background(backgroundColor)
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .stableClickable(clickable, 500L) {
                        // A fully processed dish is refunded on click, and -1.0 asks for the whole
                        // quantity back. A non-weighed dish with more than 1 unit opens the
                        // partial-process dialog. A weighed dish, or a quantity of 1 or less, is
                        // processed in full at originQuality.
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
                                start.linkTo(parent.start, margin = 4.dp)
                                // Centering on the name keeps the quantity aligned when the name
                                // wraps onto two lines.
                                centerVerticallyTo(nameRef)
                            }
                    )

                    // --- 中 TableCell2：名字（占据剩余空间） ---
                    val nameText = buildAnnotatedString {
                        // A blank primary name falls back to text2, but only when not bilingual.
                        // In bilingual mode the second-line block below already prints text2.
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
                            // The newline is added only after a non-empty first line, so text2
                            // alone never starts with a blank line. Equal names are skipped so the
                            // same text is not shown twice.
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
                            start.linkTo(seqRef.end)
                            end.linkTo(processedRef.start)
                            centerVerticallyTo(parent)
                            // The name takes all width between the quantity and the status column,
                            // and wraps inside it.
                            width = Dimension.fillToConstraints
                        }
                    )
                    Column(
                        horizontalAlignment = Alignment.End,
                        modifier = Modifier.constrainAs(processedRef) {
                            end.linkTo(parent.end, margin = 8.dp)
                            // The status column spans from the quantity's top to the name's
                            // bottom, so it centers on the whole row.
                            top.linkTo(seqRef.top)
                            bottom.linkTo(nameRef.bottom)
                        }
                    ) {
                        // 有加菜时间时显示加菜时间
                        if (dish.addTime.value > 0) {
                            // The add-time label appears only for a positive addTime.
                            AddTimeLabel(homeOrderViewModel.isShowAddTime.value, TimeUtils.getUSTimeHM(dish.addTime.value).toString())
                        }
                        // Only one status is shown, in this priority: cut icon, refund icon,
                        // progress badge, then placeholder. While add time is shown, everything
                        // shrinks from 36 to 24 dp and moves up 6 dp to fit beneath the label.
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
                                // This shows processed against total, for example "2/5".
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
                                // The empty 36 dp box keeps the name's width the same as in rows
                                // that show an icon. It is omitted while add time is shown.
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
            // heightIn gives the nested lazy list a finite maximum height, because Compose rejects
            // a lazy list measured under an unbounded height constraint.
            LazyColumn(
                Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .heightIn(max = 9999.dp)
            ) {
                // Rows are keyed by beanUniqueId so each attribute row keeps its state when the
                // list changes. Lazy lists throw on duplicate keys, so the ids must be unique
                // within one dish.
                items(count = dish.attrs.size, key = { index -> dish.attrs[index].beanUniqueId }) { index ->
                    ItemProcessOrderAttrItem(
                        attr = dish.attrs[index], dish = dish, model = model, onAttrProcess = onAttrProcess,
                        homeOrderViewModel = homeOrderViewModel, isPrinterSelected = isPrinterSelected
                    )
                }
            }
        }
    }
    // The dialog sits outside the printer check, so it can appear even when the row is hidden. Its
    // callbacks process `count`, refund `count`, and clear the flag on dismiss.
    if (dish.showCutVegetablesDialog.value) {
        CutVegetablesItemDialog(dish, model, { count ->
            onDishProcess?.invoke(dish, count, false)
        }, { count ->
            onDishProcess?.invoke(dish, count, true)
        }, { dish.showCutVegetablesDialog.value = false })
    }
}
