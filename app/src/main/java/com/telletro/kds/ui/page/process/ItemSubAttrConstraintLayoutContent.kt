/*
 * Emits one sub attribute row inside a ConstraintLayout scope whose tracking state is supplied by
 * the caller. The row has three children: a bold quantity text, a name text built as styled spans,
 * and an empty 36dp box at the end. The quantity is baseline-aligned to the name, and the name
 * fills the width between quantity and box. Before emitting anything, it touches the content
 * tracker and records where the composition came from. After composition, a remembered
 * ConstraintSetUpdater receives this scope with the start and end constraint states and the
 * emitter channel.
 */
package com.telletro.kds.ui.page.process

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.RawConstraintSet
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.types.FontSizeTypeEnum
import com.telletro.kds.global.common.types.SpecialActionTypeEnum
import kotlinx.coroutines.channels.Channel

// Content of one sub attribute row: quantity, name text and a trailing 36dp box.
@Composable
internal fun ConstraintLayoutScope.ItemSubAttrConstraintLayoutContent(
    contentTracker: MutableState<Unit>,
    compositionSource: Ref<CompositionSource>,
    contentEmitter: Channel<RawConstraintSet>,
    startState: MutableState<RawConstraintSet?>,
    endState: MutableState<RawConstraintSet?>,
    subAttr: ItemHomeOrderContent.Attr,
    fontSize: State<FontSizeTypeEnum>,
    countTextColor: State<Color>,
    textDecorationType: State<TextDecoration>,
    isBothLanguage: State<Boolean>,
    textSpecialColor: State<Color>,
    homeUiStateViewModel: HomeUiStateViewModel,
    text1: State<String>,
    text2: State<String>,
    textColor: State<Color>,
) {
    // Written on every composition of this content, so the tracker is assigned each time this row
    // recomposes.
    contentTracker.value = Unit
    // Only an Unknown source is replaced, so a source that is already recorded stays as it is.
    if (compositionSource.value == CompositionSource.Unknown) {
        compositionSource.value = CompositionSource.Content
    }

    // Clears the references of the previous pass
    reset()
    //binding
    val (refNumberText, refNameText, refIconImage) = createRefs()

    //view
    Text(
        modifier = Modifier.constrainAs(refNumberText) {
            // The quantity fills the space from the parent's start to the name text. Its top and
            // baseline follow the name text, so both texts sit on the same line.
            start.linkTo(parent.start)
            top.linkTo(refNameText.top)
            end.linkTo(refNameText.start)
            baseline.linkTo(refNameText.baseline)
        },
        text = subAttr.quantity.value,
        style = TextStyle(
            color = countTextColor.value,
            fontSize = fontSize.value.size4,
            fontWeight = FontWeight.Bold,
            textDecoration = textDecorationType.value,
        )
    )
    // Spans are built in order: an optional uppercased action label, then the primary text, then
    // optionally the second-language text.
    val annotatedText = buildAnnotatedString {
        // Only rows whose originAttrType is not NONE get the action label, and it is drawn in
        // textSpecialColor.
        if (subAttr.originAttrType != SpecialActionTypeEnum.NONE) {
            withStyle(
                SpanStyle(
                    color = textSpecialColor.value,
                    fontSize = fontSize.value.size4,
                )
            ) {
                // The label string is looked up by actionType's intValue in the view model's
                // action type resources, then uppercased.
                append(
                    homeUiStateViewModel.actionTypeResource.value.getString(subAttr.actionType.intValue).uppercase()
                )
            }
            // Two spaces separate the label from the name. They are appended outside the label
            // span, so they take the outer text style.
            append("  ")
        }
        withStyle(
            SpanStyle(
                fontSize = fontSize.value.size4
            )
        ) {
            // In bilingual mode text1 is always shown. Otherwise text1 is used unless it is empty;
            // for example, text1 "" with text2 "Salt" shows "Salt".
            append(
                if (isBothLanguage.value) text1.value
                else if (text1.value.isNotEmpty()) text1.value else text2.value
            )
        }
        // text2 is appended only when bilingual, non-empty and different from text1, so identical
        // translations appear once. It follows text1 directly, with no separator.
        if (isBothLanguage.value && text2.value.isNotEmpty() && text1.value != text2.value) {
            withStyle(
                SpanStyle(
                    fontSize = fontSize.value.size4
                )
            ) {
                append(text2.value)
            }
        }
    }
    Text(
        modifier = Modifier.constrainAs(refNameText) {
            top.linkTo(parent.top)
            start.linkTo(
                refNumberText.end,
                margin = when (subAttr.originAttrType != SpecialActionTypeEnum.NONE) {
                    true -> 6
                    else -> 10
                }.dp
            )
            end.linkTo(refIconImage.start)
            bottom.linkTo(parent.bottom)
            // The width stretches between the quantity and the box, so long names wrap within the
            // row.
            width = Dimension.fillToConstraints
        },
        text = annotatedText, style = TextStyle(
            color = textColor.value,
            fontSize = fontSize.value.size4,
            fontWeight = FontWeight.Bold,
            textDecoration = textDecorationType.value,
        )
    )
    // The empty box reserves a 36dp-high slot at the end and anchors the name text's end
    // constraint.
    Box(
        Modifier
            .height(36.dp)
            .constrainAs(refIconImage) {
                // The box's top and bottom follow the quantity text, so it is centered on the
                // quantity rather than on the whole row.
                top.linkTo(refNumberText.top)
                start.linkTo(refNameText.end)
                end.linkTo(parent.end)
                bottom.linkTo(refNumberText.bottom)
            }
    )

    // The updater is keyed on this scope and the emitter channel, so it is reused across
    // recompositions. Different startState or endState arguments are not picked up until one of
    // those keys changes.
    val sideEffect = remember(this, contentEmitter) { ConstraintSetUpdater(this, startState, endState, contentEmitter) }
    // SideEffect runs the updater after every successful composition of this content.
    SideEffect(sideEffect)
}
