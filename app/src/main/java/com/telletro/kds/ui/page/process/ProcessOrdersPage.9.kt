package com.telletro.kds.ui.page.process

import android.content.Context
import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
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
import com.telletro.kds.global.common.types.SpecialActionTypeEnum
import com.telletro.kds.ui.widget.AddTimeLabel
import com.telletro.kds.ui.widget.modifier.stableClickable
import com.telletro.kds.util.TimeUtils

@Composable
private fun ItemProcessOrderItemAttr(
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
    // These derived values are created once per composition slot. They recompute when the snapshot
    // state read inside changes. Plain values such as isExistPrinter and originAttrType stay as
    // read on first composition. Deleted or dishType 1 wins over fully processed, and type NONE is
    // drawn in blue.
    val textColor by remember { derivedStateOf { if (attr.isDeleted().value || attr.dishType.intValue == 1) return@derivedStateOf Color(0xFFFF8282) else if (attr.isFullProcessed().value) Color(0xFF999999) else if (attr.originAttrType == SpecialActionTypeEnum.NONE) Color(0xFF0055FF) else Color.Black } }
    val actionTypeColor by remember { derivedStateOf { if (attr.isDeleted().value || attr.dishType.intValue == 1) return@derivedStateOf Color(0xFFFF8282) else if (attr.isFullProcessed().value) Color(0xFF999999) else attr.actionTypeColor.value } }
    // For type NO the quantity stays laid out but is drawn transparent, so the name keeps its
    // position.
    val doubleColor by remember { derivedStateOf { if (attr.originAttrType == SpecialActionTypeEnum.NO) Color.Transparent else textColor } }
    val lineThroughTextDecoration by remember { derivedStateOf { if (attr.isFullProcessed().value || attr.isDeleted().value || attr.dishType.intValue == 1) return@derivedStateOf TextDecoration.LineThrough else TextDecoration.None } }
    // Green row background only for a partially processed, non-NO attribute with dishType 0.
    val highlightPartialProcess by remember { derivedStateOf { if (attr.originAttrType != SpecialActionTypeEnum.NO && attr.dishType.intValue == 0 && attr.state.value == KdsStateEnum.PROCESSED && !attr.isFullProcessed().value) return@derivedStateOf Color(0xFFE0FFE1) else Color.Transparent } }
    // Same rule as the background, but it excludes deleted items and accepts any dishType except
    // 1.
    val isOnlyPartialProcessed by remember { derivedStateOf { attr.originAttrType != SpecialActionTypeEnum.NO && !attr.isDeleted().value && attr.dishType.intValue != 1 && attr.state.value == KdsStateEnum.PROCESSED && !attr.isFullProcessed().value } }
    // Casts attr.parent to ItemHomeOrderContent, so this throws if the parent is any other type.
    // With a printer, the check mark shows only while the parent dish is not yet fully processed.
    // Without one, any fully processed, non-deleted, non-modified attribute shows it.
    val isPartialProcessed by remember { derivedStateOf { if (isExistPrinter) !(attr.parent as ItemHomeOrderContent).isFullProcessed().value && attr.isFullProcessed().value && !attr.isDeleted().value && attr.dishType.intValue != 1 else attr.isFullProcessed().value && !attr.isDeleted().value && attr.dishType.intValue != 1 } }
    // With a printer the X mark never shows; without one, deleted or dishType 1 shows it.
    val isDeleted by remember { derivedStateOf { if (isExistPrinter) false else attr.isDeleted().value || attr.dishType.intValue == 1 } }// 删除或修改品,展示X标识

    val fontSizeType by homeUiStateViewModel.fontSizeType.collectAsState()
    val isBothLanguage by homeUiStateViewModel.isBothLanguage().collectAsState()
    val textLanguage by homeUiStateViewModel.textLanguage.collectAsState()
    // data is the name in the chosen language, and data2 is the other one.
    val data by remember { derivedStateOf { if (textLanguage == LanguageCode.English) attr.nameEn.value else attr.name.value } }
    val data2 by remember { derivedStateOf { if (textLanguage == LanguageCode.English) attr.name.value else attr.nameEn.value } }
    // Clicks are allowed only for dishType 0 and when the attribute itself reports it is
    // clickable.
    val isEnableClick by remember { derivedStateOf { attr.isEnableClick().value && attr.dishType.intValue == 0 } }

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
                    // A click on a fully processed attribute sends -1.0 with isCutAll true. A
                    // quantity above 1.0 whose type is not NO opens the cut dialog for a partial
                    // amount. Anything else is processed in full in one step.
                    if (attr.isFullProcessed().value) {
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
                        append(
                            if (isBothLanguage) {
                                data
                            } else {
                                // In single-language mode, an empty primary name falls back to the
                                // other language.
                                data.ifEmpty { data2 }
                            }
                        )
                    }
                    // 属性第二语言名称
                    if (isBothLanguage) if (data2.isNotEmpty()) if (data2 != data) {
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
                        // fillToConstraints with bias 0 keeps the name left-aligned and wrapping
                        // between the quantity and the right-hand column.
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
                // The add-time label shows only without a printer and for a positive timestamp.
                if (!isExistPrinter && time > 0) {
                    AddTimeLabel(vmHomeOrder.isShowAddTime.value, TimeUtils.getUSTimeHM(time).toString())
                }
                // Only one indicator shows, in this order: check mark, X, partial badge, then an
                // empty spacer.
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
                        // The badge reads as processed/total, for example 2/5.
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
                    // The spacer holds the row at the icon height: 36.dp without the add-time
                    // label. With the label it is 24.dp when a printer exists, else 0.dp because
                    // the label fills the space.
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
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // sub-----start
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .heightIn(max = 9999.dp)
            ) {
                // beanUniqueId must be unique within subAttrs, since LazyColumn throws on
                // duplicate keys.
                items(attr.subAttrs, key = { it.beanUniqueId }) { subAttr ->
                    subAttrItemContent(subAttr, isExistPrinter, homeUiStateViewModel)
                }
            }
        }
    }

    if (attr.showCutVegetablesDialog.value) {
        // The first callback processes the chosen amount with isCutAll false. The second sends
        // isCutAll true.
        CutVegetablesAttrDialog(attr, homeUiStateViewModel, { value ->
            onProcess?.invoke(attr, value, false)
        }, { value ->
            // 切之前的全部
            onProcess?.invoke(attr, value, true)
        }) {
            // Dismissing clears the flag so the dialog leaves the composition.
            attr.showCutVegetablesDialog.value = false
        }
    }
}
