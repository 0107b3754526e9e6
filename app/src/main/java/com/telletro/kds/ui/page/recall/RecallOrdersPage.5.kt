package com.telletro.kds.ui.page.recall

import android.content.Context
import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.types.LanguageCode
import com.telletro.kds.global.common.types.SpecialActionTypeEnum

/**
 * Renders one item attribute row and then its subAttrs by calling itself, so nesting is only as
 * deep as the subAttrs data.
 */
@Composable
private fun ItemHistoryOrderItemAttr(attr: ItemHomeOrderContent.Attr, isExistPrinter: Boolean, model: HomeUiStateViewModel, context: Context = LocalContext.current, configuration: Configuration = LocalConfiguration.current) {
    // The remember calls take no keys, so every derived value keeps reading the attr passed on
    // first composition and only follows changes to that attr's state fields.
    val isVoidOrder = remember { derivedStateOf { attr.order.isVoidOrder.value } }

    val textColor = remember {
        derivedStateOf {
            // A voided order overrides the deleted and dishType 1 styling, so all of its rows stay
            // grey with no strike-through.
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
            // The quantity is hidden only for SpecialActionTypeEnum.NO; it still takes up its
            // measured width in the row.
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
            // Must stay the same condition as textColor so red text and the strike-through always
            // appear together.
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
        ConstraintLayout(
            modifier = Modifier.fillMaxWidth().wrapContentHeight().padding(horizontal = 0.dp, vertical = 6.dp)
                .padding(
                    start = if (isExistPrinter) 30.dp else 8.dp,
                    top = 0.dp,
                    end = 8.dp,
                    bottom = 0.dp
                ),
        ){

            // cancelImg is constrained in both branches below, so the name's end link always has a
            // target and the row keeps at least 36dp of height.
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
                    top.linkTo(name.top)
                    start.linkTo(parent.start, 0.dp)
                    width = Dimension.wrapContent
                }
            )
            // productName and action tag and 口味
            Text(
                buildAnnotatedString {
                    // The action label is looked up by actionType, not originAttrType, is
                    // uppercased and is followed by two spaces before the name.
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
                        // With both languages on, the primary name is shown even when empty; with
                        // one language, an empty primary falls back to the other name.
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
                // An empty placeholder of the icon's height stands in for it, so the name keeps
                // the same width and the row the same height.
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
            // The max height keeps the nested list's height bounded, so it can be measured inside
            // a parent that gives unbounded height.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .heightIn(max = 9999.dp),
            ) {
                // beanUniqueId must be unique among siblings, because a repeated key makes the
                // lazy list throw.
                items(attr.subAttrs, key = { it.beanUniqueId }) { item ->
                    ItemHistoryOrderItemAttr(
                        attr = item,
                        isExistPrinter = isExistPrinter,
                        model = model,
                    )
                }
            }
        }
    }
}
