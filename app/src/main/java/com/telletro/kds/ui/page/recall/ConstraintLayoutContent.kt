/*
 * Lays out one attribute row of a recall order with three constraint slots: the quantity on the
 * left, a name in the middle that fills the remaining width, and an empty 36 dp tall box at the
 * right end. The name is an annotated string made of an optional uppercased action label followed
 * by one or two language texts, all sized by the current font-size setting. Each invocation writes
 * contentTracker, which a measure policy reads so that it re-measures along with recomposition.
 * After composition, a remembered ConstraintSetUpdate built from the scope, the start and end
 * states and the channel runs as a side effect.
 */
package com.telletro.kds.ui.page.recall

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
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.RawConstraintSet
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.types.FontSizeTypeEnum
import com.telletro.kds.global.common.types.SpecialActionTypeEnum
import java.util.Locale
import kotlinx.coroutines.channels.Channel

/**
 * Every display input is a State, so reading .value inside invoke makes this content recompose
 * when the font size, colours, language mode or either name text changes.
 */
class ConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val startState: MutableState<RawConstraintSet?>,
    private val endState: MutableState<RawConstraintSet?>,
    private val subAttr: ItemHomeOrderContent.Attr,
    private val fontSize: State<FontSizeTypeEnum>,
    private val modeTextColor: State<Color>,
    private val textDecorationType: State<TextDecoration?>,
    private val isBothLanguage: State<Boolean>,
    private val textColor: State<Color>,
    private val homeUiStateViewModel: HomeUiStateViewModel,
    private val text1: State<String>,
    private val text2: State<String>,
) {
    @Composable
    operator fun invoke() {
        // Writing the tracker makes the measure policy re-measure in the same pass as this content
        contentTracker.value = Unit
        // Only an Unknown source is switched to Content, so a value that is already set stays as
        // it is.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Clears earlier constraint declarations, so the refs created below start fresh on each
        // recomposition instead of adding to old ones.
        scope.reset()
        with(scope) {
            val (numberText, nameText, iconImage) = createRefs()
            val quantityText = subAttr.quantity.value
            // The quantity sits at the parent start, and its top, end and baseline are tied to the
            // name, so the two texts share a baseline.
            val numberModifier = Modifier.constrainAs(numberText) {
                val parentStart = parent.start
                start.linkTo(parentStart)
                val nameTop = nameText.top
                top.linkTo(nameTop)
                val nameStart = nameText.start
                end.linkTo(nameStart)
                val nameBaseline = nameText.baseline
                baseline.linkTo(nameBaseline)
            }
            val numberStyle = TextStyle(
                color = modeTextColor.value,
                fontSize = fontSize.value.size4,
                fontWeight = FontWeight.Bold,
                textDecoration = textDecorationType.value
            )
            Text(
                text = quantityText,
                modifier = numberModifier,
                style = numberStyle,
            )
            val nameBuilder = AnnotatedString.Builder()
            // The label is added only for a special action type; with NONE the name starts
            // directly with the language text.
            if (subAttr.originAttrType != SpecialActionTypeEnum.NONE) {
                val actionStyle = SpanStyle(
                    textColor.value,
                    fontSize.value.size4
                )
                // The returned index is passed to pop so that exactly this style is closed after
                // the label.
                val actionStyleIndex = nameBuilder.pushStyle(actionStyle)
                try {
                    // The label comes from the action-type string resources, looked up by the int
                    // value and uppercased with Locale.ROOT, so the casing does not depend on the
                    // device locale.
                    nameBuilder.append(
                        homeUiStateViewModel.actionTypeResource.value.getString(
                            subAttr.actionType.intValue
                        ).uppercase(Locale.ROOT)
                    )
                } finally {
                    nameBuilder.pop(actionStyleIndex)
                }
                nameBuilder.append("  ")
            }
            val firstNameStyle = SpanStyle(fontSize = fontSize.value.size4)
            val firstNameStyleIndex = nameBuilder.pushStyle(firstNameStyle)
            try {
                // Falls back to the second language when the first one is empty
                val firstName = if (isBothLanguage.value) {
                    text1.value
                } else {
                    // In single-language mode, text1 "" with text2 "Rice" gives "Rice". In
                    // both-language mode text1 is used even when it is empty.
                    val text1 = text1.value
                    if (text1.isEmpty()) {
                        text2.value
                    } else {
                        text1
                    }
                }
                nameBuilder.append(firstName)
            } finally {
                nameBuilder.pop(firstNameStyleIndex)
            }
            // The second language is appended only in both-language mode, and only if it is
            // non-empty and differs from the first. For example, "Rice" and "Rice" show a single
            // "Rice". It follows the first text directly, with no separator.
            if (
                isBothLanguage.value &&
                text2.value.isNotEmpty() &&
                text1.value != text2.value
            ) {
                val secondNameStyle = SpanStyle(fontSize = fontSize.value.size4)
                val secondNameStyleIndex = nameBuilder.pushStyle(secondNameStyle)
                try {
                    nameBuilder.append(text2.value)
                } finally {
                    nameBuilder.pop(secondNameStyleIndex)
                }
            }
            val nameAnnotated = nameBuilder.toAnnotatedString()
            // The name is tied to the parent top and bottom and spans from the quantity to the
            // icon. With fillToConstraints it takes whatever width is left, so a long name wraps
            // instead of pushing the icon off the row.
            val nameModifier = Modifier.constrainAs(nameText) {
                val parentTop = parent.top
                top.linkTo(parentTop)
                val numberEnd = numberText.end
                // The gap after the quantity is 6 dp when an action label leads the name and 10 dp
                // otherwise.
                val startMargin = if (subAttr.originAttrType != SpecialActionTypeEnum.NONE) {
                    6.dp
                } else {
                    10.dp
                }
                start.linkTo(numberEnd, startMargin)
                val iconStart = iconImage.start
                end.linkTo(iconStart)
                val parentBottom = parent.bottom
                bottom.linkTo(parentBottom)
                width = Dimension.fillToConstraints
            }
            val nameStyle = TextStyle(
                color = textColor.value,
                fontSize = fontSize.value.size4,
                fontWeight = FontWeight.Bold,
                textDecoration = textDecorationType.value
            )
            Text(
                text = nameAnnotated,
                modifier = nameModifier,
                style = nameStyle,
            )
            // The box has no content and only reserves a 36 dp tall slot at the row end,
            // vertically centred between the quantity's top and bottom.
            val iconModifier = Modifier.height(36.dp).constrainAs(iconImage) {
                val numberTop = numberText.top
                top.linkTo(numberTop)
                val nameEnd = nameText.end
                start.linkTo(nameEnd)
                val parentEnd = parent.end
                end.linkTo(parentEnd)
                val numberBottom = numberText.bottom
                bottom.linkTo(numberBottom)
            }
            Box(modifier = iconModifier)
        }
        // Keyed on scope and channel, so the same update object is reused across recompositions
        // and is rebuilt only if either of them changes.
        val sideEffect = remember(scope, channel) {
            ConstraintSetUpdate(
                scope,
                startState,
                endState,
                channel
            )
        }
        // SideEffect runs after each successful composition, so the update sees the constraints
        // declared above.
        SideEffect(
            effect = sideEffect)
    }
}
