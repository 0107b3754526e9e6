/*
 * Draws one dish row of the process-order list as a three-part ConstraintLayout: the quantity on
 * the left, the dish name in one or two languages in the middle, and a status column on the right.
 * Every styling and flag input arrives as a Compose State and is read through the small top-level
 * functions at the end of the file. Those reads happen during composition, so a change to any of
 * these states recomposes the row. In the status column the cut-vegetables icon beats the refund
 * icon, which beats the processed-count badge. When no flag is set, a 36dp spacer is drawn
 * instead. The view model's isShowAddTime flag shrinks whichever item is drawn to 24dp and lifts
 * it 6dp so it fits under the add-time label.
 */
package com.telletro.kds.ui.page.process

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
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
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.types.FontSizeTypeEnum
import com.telletro.kds.ui.widget.AddTimeLabel
import com.telletro.kds.util.TimeUtils

@Composable
fun itemProcessOrderConstraintLayoutContent(
    dish: ItemHomeOrderContent.Dish,
    fontSize: State<FontSizeTypeEnum>,
    textColor: State<Color>,
    textDecorationType: State<TextDecoration>,
    isBothLanguage: State<Boolean>,
    text1: State<String>,
    text2: State<String>,
    vmHomeOrder: HomeOrderViewModel,
    isCutVegetables: State<Boolean>,
    isRefundOrder: State<Boolean>,
    cutVegetablesCountFlag: State<Boolean>
) {
    ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
        // quantityText and iconCol both attach to modifierText, so the name text sets the layout
        // for the whole row.
        val (quantityText, modifierText, iconCol) = createRefs()

        Text(
            text = dish.quantity.value,
            modifier = Modifier.constrainAs(quantityText) {
                start.linkTo(parent.start)
                // The quantity is centred between the name text's top and bottom, not the
                // parent's, so it stays level with a name that wraps to two lines.
                top.linkTo(modifierText.top)
                end.linkTo(modifierText.start)
                bottom.linkTo(modifierText.bottom)
                width = Dimension.wrapContent
            },
            style = TextStyle(
                color = itemProcessOrderItemTextColor(textColor),
                fontSize = fontSize.value.size1,
                fontWeight = FontWeight.Bold,
                textDecoration = itemProcessOrderItemTextDecoration(textDecorationType),
                lineHeight = 32.sp
            )
        )

        // Example of the language rules: text1 "A" and text2 "B" with both languages on gives
        // "A\nB". Equal texts show "A" once. An empty text1 with both languages off shows text2 at
        // size1. An empty text1 with both languages on shows text2 at size2 with no leading
        // newline.
        Text(
            text = buildAnnotatedString {
                // 语言
                if (itemProcessOrderItemText1(text1).isNotEmpty()) {
                    withStyle(style = SpanStyle(fontSize = fontSize.value.size1)) {
                        append(itemProcessOrderItemText1(text1))
                    }
                }else if (!isBothLanguage.value){
                    withStyle(style = SpanStyle(fontSize = fontSize.value.size1)) {
                        append(
                            itemProcessOrderItemText1(text1)
                                .takeIf { it.isNotEmpty() } ?: itemProcessOrderItemText2(text2)
                        )
                    }
                }

                // 如果选中两种语言，则显示 text2
                if (isBothLanguage.value && itemProcessOrderItemText2(text2).isNotEmpty() && itemProcessOrderItemText2(text2) != itemProcessOrderItemText1(text1)) {
                    // The newline is added only when a text1 line was written above, so a lone
                    // text2 never starts with a blank line.
                    if (itemProcessOrderItemText1(text1).isNotEmpty()) {
                        append("\n")
                    }
                    withStyle(style = SpanStyle(fontSize = fontSize.value.size2)) {
                        append(itemProcessOrderItemText2(text2))
                    }
                }
            },
            modifier = Modifier.constrainAs(modifierText) {
                // Because quantityText ends at this start and iconCol starts at this end, the
                // three views are linked both ways into a horizontal chain, and the 0.8 and 0.2
                // weights are set on that chain.
                start.linkTo(quantityText.end)
                top.linkTo(parent.top)
                end.linkTo(iconCol.start)
                bottom.linkTo(parent.bottom)
                horizontalChainWeight = 0.8F
                width = Dimension.wrapContent
            },
            style = TextStyle(
                color = itemProcessOrderItemTextColor(textColor),
                fontWeight = FontWeight.Bold,
                textDecoration = itemProcessOrderItemTextDecoration(textDecorationType),
                lineHeight = 32.sp
            )
        )
        Column(
            modifier = Modifier.constrainAs(iconCol) {
                start.linkTo(modifierText.end)
                top.linkTo(parent.top)
                end.linkTo(parent.end)
                height = Dimension.fillToConstraints
                horizontalChainWeight = 0.2F
            },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            // The add-time label is drawn only for a positive addTime. The show flag is still
            // passed in, so AddTimeLabel decides how it appears.
            if (dish.addTime.value > 0) {
                AddTimeLabel(
                    vmHomeOrder.isShowAddTime.value,
                    TimeUtils.getUSTimeHM(dish.addTime.value)
                )
            }
            // The cut-vegetables state is checked before the refund state, so a dish with both
            // flags shows only the cut-vegetables icon.
            if (itemProcessOrderItemIsCutVegetables(isCutVegetables)) {
                Image(
                    painter = painterResource(R.drawable.confrim_cut_vegetables_icons),

                    contentDescription = "",
                    modifier = Modifier
                        .size(if (vmHomeOrder.isShowAddTime.value) 24.dp else 36.dp)
                        .offset(y = if (vmHomeOrder.isShowAddTime.value) (-6).dp else 0.dp),
                )
            } else if (itemProcessOrderItemIsRefundOrder(isRefundOrder)) {
                Image(
                    painter = painterResource(R.drawable.cancel_vegetables_icons),

                    contentDescription = "",
                    modifier = Modifier
                        .size(if (vmHomeOrder.isShowAddTime.value) 24.dp else 36.dp)
                        .offset(y = if (vmHomeOrder.isShowAddTime.value) (-6).dp else 0.dp),
                )
            } else {
                // The processed-count badge is used only when neither the cut-vegetables icon nor
                // the refund icon applies.
                if (itemProcessOrderItemCutVegetablesCountFlag(cutVegetablesCountFlag)) {
                    // 需要显示文本形式的信息
                    Box(
                        modifier = Modifier
                            .offset(y = if (vmHomeOrder.isShowAddTime.value) (-6).dp else 0.dp)
                            .height(if (vmHomeOrder.isShowAddTime.value) 24.dp else 36.dp)
                            .background(Color(0xFF1EBC25))
                            .padding(PaddingValues(horizontal = 4.dp)),
                        contentAlignment = Alignment.Center // 方式居中
                    ) {
                        Text(
                            text = "${dish.processedQuality.value}/${dish.quantity.value}",
                            style = TextStyle(
                                fontSize = 18.sp, // 字号
                                color = Color.White,          // 字体颜色
                                fontWeight = FontWeight.Medium, // 字重

                                textAlign = TextAlign.Center,

                                lineHeight = 36.sp
                            )
                        )
                    }
                } else {
                    // 占位
                    if (!vmHomeOrder.isShowAddTime.value) {
                        // The 36dp spacer keeps the column's footprint when there is nothing to
                        // show. It is skipped when the add-time label is visible, because the
                        // label already fills the column.
                        Box(modifier = Modifier.size(36.dp))
                    }
                }
            }
        }
    }

}

/**
 * Each of these helpers unwraps one State for the composable above. Because they are called inside
 * composition, the reads are tracked just as a direct .value read would be.
 */
fun itemProcessOrderItemText1(text1: State<String>):String{
    return text1.value
}

fun itemProcessOrderItemText2(text2: State<String>):String{
    return text2.value
}

/**
 * The result decides whether the cut-vegetables icon is drawn, which takes priority over the
 * refund icon.
 */
fun itemProcessOrderItemIsCutVegetables(isCutVegetables: State<Boolean>):Boolean{
    return isCutVegetables.value
}

fun itemProcessOrderItemIsRefundOrder(isRefundOrder: State<Boolean>):Boolean{
    return isRefundOrder.value
}


/**
 * The result is only consulted when neither the cut-vegetables nor the refund flag is set.
 */
fun itemProcessOrderItemCutVegetablesCountFlag(cutVegetablesCountFlag: State<Boolean>):Boolean{
    return cutVegetablesCountFlag.value
}

/**
 * Both the quantity text and the name text use this same colour, so the two always match.
 */
fun itemProcessOrderItemTextColor(textColor:State<Color>):Color{
    return textColor.value
}

fun itemProcessOrderItemTextDecoration(textDecorationType: State<TextDecoration>):TextDecoration{
    return textDecorationType.value
}
