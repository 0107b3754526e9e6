/*
 * Lays out one dish row inside a ConstraintLayoutScope: a bold quantity, a name that may show one
 * or two language variants, and a trailing icon slot. Each composition resets the scope, creates
 * three refs and wires them to each other. The quantity and icon are aligned to the name. After
 * composition succeeds, a SideEffect snapshots the scope's constraints into a RawConstraintSet.
 * The first snapshot fills both startState and endState. Later snapshots are sent through the
 * channel.
 */
package com.telletro.kds.ui.page.recall

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.RawConstraintSet

import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.types.FontSizeTypeEnum

import kotlinx.coroutines.channels.Channel

@Composable
private fun ItemHistoryOrderConstraints(
    contentTracker: MutableState<Unit>,
    compositionSource: Ref<CompositionSource>,
    scope: ConstraintLayoutScope,
    channel: Channel<RawConstraintSet>,
    startState: MutableState<RawConstraintSet?>,
    endState: MutableState<RawConstraintSet?>,
    dish: ItemHomeOrderContent.Dish,
    fontSize: State<FontSizeTypeEnum>,
    textColor: State<Color>,
    textDecorationType: State<TextDecoration>,
    isBothLanguage: State<Boolean>,
    text1: State<String>,
    text2: State<String>,
    isVoidOrder: State<Boolean>,
    isRefundOrder: State<Boolean>
) {
    with(scope) {
        contentTracker.value = Unit
        // Only an Unknown source is promoted to Content; any other value already set is left
        // unchanged.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Clears refs and constraints from the previous pass so createRefs below starts fresh on
        // every recomposition.
        reset()
        val (productPrice, productName, icon) = createRefs()
        Text(
            text = dish.quantity.value,
            modifier = Modifier.constrainAs(productPrice) {
                // The quantity is pinned to the name's top and baseline, so it lines up with the
                // name's first line even when the name wraps.
                start.linkTo(anchor = parent.start)
                top.linkTo(anchor = productName.top)
                end.linkTo(anchor = productName.start)
                baseline.linkTo(anchor = productName.baseline)
            },
            style = TextStyle(
                color = textColor.value,
                fontSize = fontSize.value.size1,
                fontWeight = FontWeight.Bold,
                textDecoration = textDecorationType.value,
                lineHeight = 32.sp
            )
        )
        // Example: with text1 empty, text2 "X" and isBothLanguage true, the first branch adds
        // nothing and only "X" is appended, at size2.
        val annotatedString = buildAnnotatedString {
            if (text1.value.isNotEmpty()) {
                withStyle(
                    style = SpanStyle(
                        fontSize = fontSize.value.size1
                    )
                ) {
                    append(text1.value)
                }
            } else if (!isBothLanguage.value) {
                withStyle(
                    style = SpanStyle(
                        fontSize = fontSize.value.size1
                    )
                ) {
                    // In this branch text1 is empty, so this appends text2 at size1.
                    append(text1.value.ifEmpty {
                        text2.value
                    })
                }
            }
            // The second variant is skipped when it equals text1, so the same name is not shown
            // twice.
            if (isBothLanguage.value && text2.value.isNotEmpty() && text2.value != text1.value) {
                if (text1.value.isNotEmpty()) {
                    // A newline is added only when a first line was written, so a lone text2 has
                    // no leading blank line.
                    append("\n")
                }
                withStyle(
                    style = SpanStyle(
                        fontSize = fontSize.value.size2
                    )
                ) {
                    append(text2.value)
                }
            }
        }
        Text(text = annotatedString, modifier = Modifier.constrainAs(productName) {
            top.linkTo(anchor = parent.top)
            // The 10dp gap plus fillToConstraints width makes the name take all space between the
            // quantity and the icon slot, wrapping there.
            start.linkTo(anchor = productPrice.end, margin = 10.dp)
            end.linkTo(anchor = icon.start)
            bottom.linkTo(anchor = parent.bottom)
            width = Dimension.fillToConstraints
        }, style = TextStyle(
            color = textColor.value,
            fontWeight = FontWeight.Bold,
            textDecoration = textDecorationType.value,
            lineHeight = 32.sp
        )
        )
        // Something is always constrained to icon, so the name's end link resolves. A 36dp-high
        // empty Box stands in unless the order is a refund and not void; only then is the cancel
        // image drawn.
        if (isVoidOrder.value || !isRefundOrder.value) {
            Box(
                modifier = Modifier
                    .height(36.dp)
                    .constrainAs(icon) {
                        // The icon is centred vertically on the quantity, not on the whole row.
                        top.linkTo(anchor = productPrice.top)
                        start.linkTo(anchor = productName.end)
                        end.linkTo(anchor = parent.end)
                        bottom.linkTo(anchor = productPrice.bottom)
                    }
            )
        } else {
            Image(
                painter = painterResource(id = R.drawable.cancel_vegetables_icons),
                contentDescription = "",
                modifier = Modifier
                    .size(36.dp)
                    .constrainAs(icon) {
                        top.linkTo(anchor = productPrice.top)
                        start.linkTo(anchor = productName.end)
                        end.linkTo(anchor = parent.end)
                        bottom.linkTo(anchor = productPrice.bottom)
                    })
        }
        SideEffect {
            // SideEffect runs only after this composition is applied, so the clone captures the
            // constraints built above.
            val result = RawConstraintSet(containerObject.clone())
            when {
                // While either state is still null, both are seeded with the same set. Afterwards
                // trySend never suspends, and because its result is not checked, a failed send is
                // dropped.
                startState.value == null || endState.value == null -> {
                    startState.value = result
                    endState.value = startState.value
                }

                else -> channel.trySend(result)
            }
        }
    }
}
