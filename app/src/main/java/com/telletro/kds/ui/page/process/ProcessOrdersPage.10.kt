package com.telletro.kds.ui.page.process

import android.content.Context
import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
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
import com.telletro.kds.global.common.types.KdsStateEnum
import com.telletro.kds.global.common.types.LanguageCode
import com.telletro.kds.global.common.types.SpecialActionTypeEnum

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
    val colorTextProvider = remember {
        derivedStateOf {
            // Deleted rows and dishType 1 turn red first, so red wins over the grey of a fully
            // processed row.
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
    val colorQuantityTextProvider = remember {
        derivedStateOf {
            // The NO action type paints the quantity transparent instead of dropping it, so it
            // still takes its width and the name stays aligned with the other rows.
            if (subAttr.originAttrType == SpecialActionTypeEnum.NO) {
                Color.Transparent
            } else {
                colorTextProvider.value
            }
        }
    }
    // Uses the same red and grey rules as the text colour, so the action label only keeps its own
    // colour while the row is active.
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
            // Strike-through applies in exactly the cases where the text turns red or grey.
            if (subAttr.isFullProcessed.value || subAttr.isDeleted.value || subAttr.dishType.intValue == 1)
                TextDecoration.LineThrough
            else
                TextDecoration.None
        }
    }
    val backgroundProvider = remember {
        derivedStateOf {
            // Green marks a row that is processed but not yet fully processed; deleted rows never
            // get it.
            if (!subAttr.isDeleted.value && subAttr.state.value == KdsStateEnum.PROCESSED && !subAttr.isFullProcessed.value)
                Color(0xFFE0FFE1)
            else
                Color.Transparent
        }
    }

    val fontSize = model.fontSizeType.collectAsState()
    val isBothLanguage = model.isBothLanguage.collectAsState()
    val textLanguage = model.textLanguage.collectAsState()
    // In English mode nameEn becomes the main name and name the secondary one; otherwise the roles
    // are reversed.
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

    // Rows get 50dp of horizontal padding instead of 30dp when the summary checker is shown.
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
                    // The quantity is aligned to the top of the name text, so it sits beside the
                    // name's first line when the name wraps.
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
                    model.actionTypeResource.value.getString(subAttr.actionType.intValue).uppercase()
                        .let { append(it) }
                }
                // Two spaces separate the uppercased action label from the name.
                append("  ")
            }
            withStyle(
                style = SpanStyle(
                    fontSize = fontSize.value.size4,
                )
            ) {
                // In both-language mode the main name is appended even if empty; otherwise an
                // empty main name falls back to the other language.
                if (isBothLanguage.value)
                    append(displayedName.value)
                else
                    displayedName.value.ifEmpty { displayedNameEn.value }.let {
                        append(it)
                    }
            }

            // The second name is skipped when it is empty or the same as the main name, so a name
            // is never shown twice.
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
                        // With no quantity the name starts at the parent, still 8dp in.
                        start.linkTo(
                            if (subAttr.quantity.value.isEmpty()) parent.start else refAttrQuantity.end,
                            margin = 8.dp
                        )
                        end.linkTo(action.start)
                        top.linkTo(parent.top)
                        // The name may only use the space between its start and the action box, so
                        // long names wrap instead of overflowing.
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
