package com.telletro.kds.ui.page.recall

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.types.LanguageCode

// One history order item: quantity and dish name, refund marker and the list of attributes.
@Composable
private fun ItemHistoryOrderItem(
    dish: ItemHomeOrderContent.Dish,
    model: HomeUiStateViewModel
) {
    val isVoidOrder = remember {
        derivedStateOf {
            dish.order.isVoidOrder().value
        }
    }

    val itemTextColor = remember {
        derivedStateOf {
            // A voided order turns off the red colour and strikethrough for every dish, so only
            // dishes in an order that is still live show as refunded. A dish counts as refunded
            // when it is deleted or its dishType is 1.
            if (!isVoidOrder.value && (dish.isDeleted().value || dish.dishType.intValue == 1)) {
                Color(0xFFFF8282)
            } else {
                Color(0xFF999999)
            }
        }
    }
    val itemTextDecoration = remember {
        derivedStateOf {
            if (!isVoidOrder.value && (dish.isDeleted().value || dish.dishType.intValue == 1)) {
                TextDecoration.LineThrough
            } else {
                TextDecoration.None
            }
        }
    }

    // This ignores the void state on purpose. The cancel icon below combines it with !isVoidOrder,
    // so a voided order never shows the icon.
    val isRefundOrder = remember {
        derivedStateOf {
            dish.isDeleted().value || dish.dishType.intValue == 1
        }
    }

    val fontSize1 = model.fontSizeType.collectAsState()
    val isBothLanguage = model.isBothLanguage.collectAsState()
    val textLanguage = model.textLanguage.collectAsState()
    // This builds the name in the selected text language. Weighed dishes get weight and unit in
    // brackets, then the SKU if there is one. For example, name "Rice", weight "2", unit "kg" and
    // SKU "Large" give "Rice(2kg)(Large)". The English branch checks skuName and the other branch
    // checks skuCnName.
    val dishNameText = remember {
        derivedStateOf {
            if (textLanguage.value == LanguageCode.English) {
                if (dish.isWeight()) {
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
                if (dish.isWeight()) {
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
    // This is the same layout as dishNameText but in the other language. It is used for the second
    // line in bilingual mode or as a fallback when the main name is empty.
    val dishNameText2 = remember {
        derivedStateOf {
            if (textLanguage.value == LanguageCode.English) {
                if (dish.isWeight()) {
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
                if (dish.isWeight()) {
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

    val isCurrentSelectedPrinter = remember {
        derivedStateOf {
            dish.isCurrentSelectedPrinter().value
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth().wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Only the currently selected printer shows the quantity, name and cancel row. The
        // attribute list below is always composed, but each attribute hides its quantity when the
        // printer is not selected.
        if (isCurrentSelectedPrinter.value) {
            ConstraintLayout(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(PaddingValues(8.dp))
            ) {
                // cancelBtn is bound in both branches below, so the name's end link always has a
                // target.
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
                        // The name is offset from the quantity's start, not its end, so names line
                        // up at 84dp whatever the quantity's width.
                        start.linkTo(quantityText.start, margin = 84.dp)
                        end.linkTo(cancelBtn.end, margin = 4.dp)
                        width = Dimension.fillToConstraints
                    },
                    text = buildAnnotatedString {
                        // The secondary name is appended only when it is non-empty and differs
                        // from the primary. The newline is added only when a primary line exists,
                        // so the text never starts with a blank line.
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
                                // Here dishNameText is already empty, so ifEmpty always falls back
                                // to dishNameText2.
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
                    // This invisible 36dp box keeps cancelBtn constrained when no icon is drawn,
                    // so the name's end link still resolves.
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
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .heightIn(max = 9999.dp)
            ) {
                // Keys must be unique within attrs, and a duplicate beanUniqueId makes the lazy
                // list throw. Keying by id keeps each row's remembered state tied to its attribute
                // when the list changes.
                items(dish.attrs.size, key = { index ->
                    dish.attrs[index].beanUniqueId
                }) { index ->
                    ItemHistoryOrderItemAttrContent(
                        dish.attrs,
                        model,
                        isCurrentSelectedPrinter,
                        index
                    )
                }
            }
        }
    }
}

/**
 * This shows one attribute row with an optional quantity and a single-language or bilingual label.
 * i must be a valid index into attrs, because every derived value reads attrs[i].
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
            attrs[i].order.isVoidOrder().value
        }
    }
    val textLanguage = uiStateViewModel.textLanguage.collectAsState()
    val isBothLanguage = uiStateViewModel.isBothLanguage.collectAsState()
    val attrFontSize = uiStateViewModel.attrFontSizeType.collectAsState()

    val itemTextColor1 = remember {
        derivedStateOf {
            // As with dishes, a voided order suppresses the red colour and strikethrough.
            // Otherwise a deleted attribute or attrType 1 marks it as refunded.
            if (!isVoidOrder.value && (attrs[i].isDeleted().value || attrs[i].attrType.intValue == 1)) {
                LabelRedColor
            } else {
                LabelBlackColor
            }
        }
    }
    val itemTextDecoration1 = remember {
        derivedStateOf {
            if (!isVoidOrder.value && (attrs[i].isDeleted().value || attrs[i].attrType.intValue == 1)) {
                TextDecoration.LineThrough
            } else {
                TextDecoration.None
            }
        }
    }

    // The label is "group:name" in the selected language. For example, group "Spice" and name
    // "Hot" give "Spice:Hot". An empty group name drops the prefix and the colon.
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

    // This is the mirror of attrText in the other language, used for the second line or as a
    // fallback.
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

        // The quantity is drawn only for the selected printer. The label's start link still refers
        // to attrQuantityTxt.
        if (isCurrentSelectedPrinter.value) {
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
                text = attrs[i].qty.value,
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
                    // The label starts 36dp from the quantity's start, so labels line up
                    // regardless of the quantity's width.
                    start.linkTo(attrQuantityTxt.start, margin = 36.dp)
                    end.linkTo(parent.end, margin = 4.dp)
                    width = Dimension.fillToConstraints
                }
                .padding(end = 8.dp)
                .wrapContentHeight(),
            text = buildAnnotatedString {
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
                        // attrText is empty on this branch, so this always appends attrText2.
                        append(attrText.value.ifEmpty { attrText2.value })
                    }
                }

                // The second language is shown only when it is non-empty and differs from the
                // first. The newline is skipped when there is no first line.
                if (isBothLanguage.value && attrText2.value.isNotEmpty() && attrText2.value != attrText.value) {
                    if (attrText.value.isNotEmpty()) {
                        append("\n")
                    }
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
