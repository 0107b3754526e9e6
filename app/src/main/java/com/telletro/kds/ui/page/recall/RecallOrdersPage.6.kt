package com.telletro.kds.ui.page.recall

import android.content.Context
import android.content.res.Configuration
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.types.LanguageCode
import com.telletro.kds.global.common.types.SpecialActionTypeEnum

// Sub-attribute row of a recall order item: quantity, action label and name,
// with colours and decoration following the order state.
@Composable
private fun ItemHistoryOrderItemSubAttr(
    subAttr: ItemHomeOrderContent.Attr,
    isExpanded: Boolean,
    model: HomeUiStateViewModel,
    context: Context = LocalContext.current,
    configuration: Configuration = LocalConfiguration.current,
) {
    val isVoidOrder by remember { derivedStateOf { subAttr.order.isVoidOrder.value } }
    val textColor by remember {
        derivedStateOf {
            // Red applies only to deleted items or dishType 1 on an order that is not void; a void
            // order keeps every row grey.
            if (!isVoidOrder && (subAttr.isDeleted.value || subAttr.dishType.intValue == 1))
                Color(0xFFFF8282)
            else
                Color(0xFF999999)
        }
    }
    val modeTextColor by remember {
        derivedStateOf {
            // Transparent rather than removed, so the quantity still takes its width and the text
            // column stays aligned with rows that show it.
            if (subAttr.originAttrType == SpecialActionTypeEnum.NO)
                Color.Transparent
            else
                Color(0xFF999999)
        }
    }
    val textDecorationType by remember {
        derivedStateOf {
            when {
                // The void check comes first, so a void order is underlined even when the item is
                // deleted or dishType 1.
                isVoidOrder -> TextDecoration.Underline
                subAttr.isDeleted.value || subAttr.dishType.intValue == 1 -> TextDecoration.None
                else -> TextDecoration.None
            }
        }
    }
    val fontSize = model.fontSizeType.collectAsState()
    val isBothLanguage by model.isBothLanguage.collectAsState()
    val textLanguage by model.textLanguage.collectAsState()
    val firstLineText by remember {
        derivedStateOf {
            // The first line uses the selected language's name; the second line uses the other
            // language's name.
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
                // The quantity aligns to the top of the text block, so it stays beside the first
                // line when the text wraps.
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

        val finalText = buildAnnotatedString {
            // The action label and its two-space gap are added only when originAttrType is not
            // NONE.
            if (subAttr.originAttrType != SpecialActionTypeEnum.NONE) {
                withStyle(
                    style = SpanStyle(
                        color = textColor,
                        fontSize = fontSize.value.size4
                    )
                ) {
                    // The actionType int value is passed to getString on actionTypeResource, and
                    // the result is upper-cased.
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
                // With a single language, an empty name in the selected language falls back to the
                // other language's name.
                append(if (isBothLanguage) {
                    firstLineText
                } else {
                    firstLineText.ifEmpty {
                        secondLineText
                    }
                })
            }
            // The second name is skipped when it is empty or equal to the first, so the same name
            // is not shown twice.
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
        Text(
            text = finalText,
            modifier = Modifier.constrainAs(actionAndText) {
                top.linkTo(parent.top)
                start.linkTo(quantityRef.end, margin = 10.dp)
                end.linkTo(extraRef.start, margin = 10.dp)

                // fillToConstraints bounds the width between the quantity and the spacer, so long
                // names wrap instead of overlapping.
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
                    // The spacer is centred vertically on the quantity.
                    top.linkTo(quantityRef.top)
                    bottom.linkTo(quantityRef.bottom)
                    start.linkTo(actionAndText.end)
                }
        )
    }
}
