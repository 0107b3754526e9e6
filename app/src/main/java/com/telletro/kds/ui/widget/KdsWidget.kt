/*
 * Shared Compose building blocks for the kiosk screens: thin wrappers over Material3 Text, Icon,
 * Button and Dialog that fix default colours, sizes and weights, plus a counter and a
 * height-capping modifier. KdsCounter builds on KdsButton, KdsText and WidgetKeyboard. It keeps no
 * state of its own: it parses the text it is given and passes every edit back through
 * onValueChange, so the caller must store the new text and pass it back in. KDSDialog likewise
 * shows or hides only as the caller's isOpen flag changes.
 */
package com.telletro.kds.ui.widget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

/**
 * Text with this app's defaults of black and 18 sp; the other arguments go straight to Material3
 * Text.
 */
@Composable
fun KdsText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Black,
    fontSize: TextUnit = 18.sp,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
) {
    Text(text = text, modifier = modifier, color = color, fontSize = fontSize, fontWeight = fontWeight, textAlign = textAlign)
}

/**
 * Icon drawn from a resource id: tint colours it; without a tint it takes color.
 */
@Composable
fun KdsIcon(
    modifier: Modifier = Modifier,
    icon: Int,
    color: Color = Color.Black,
    tint: Color = Color.Unspecified,
    alignment: Alignment.Vertical = Alignment.CenterVertically,
) {
    // wrapContentHeight(alignment) keeps the icon at its own height and places it at the top,
    // centre or bottom of a taller slot instead of stretching it.
    Icon(
        painter = painterResource(icon),
        contentDescription = null,
        modifier = modifier.wrapContentHeight(alignment),
        tint = if (tint.isSpecified) tint else color
    )
}

/**
 * Same icon with the colour given as an ARGB int.
 */
@Composable
fun KdsIcon(
    alignment: Alignment.Vertical = Alignment.CenterVertically,
    modifier: Modifier = Modifier,
    icon: Int,
    color: Int,
    tint: Color = Color.Unspecified,
) {
    // Color(Int) reads the int as ARGB. The arguments are passed by position in the first
    // overload's order, which differs from this overload's own parameter order.
    KdsIcon(modifier, icon, Color(color), tint, alignment)
}

/**
 * Remote image kept within maxWidth x maxHeight.
 */
@Composable
fun KdsImage(url: String?, maxWidth: Dp, maxHeight: Dp) {
    // sizeIn sets only upper bounds, so a smaller image keeps its own size.
    WidgetNetImage(Modifier.sizeIn(maxWidth = maxWidth, maxHeight = maxHeight), url)
}

/**
 * Dialog with a title row and a close icon, shown while isOpen is true.
 */
@Composable
fun KDSDialog(title: String, isOpen: Boolean, onClose: () -> Unit, content: @Composable () -> Unit) {
    // Returning early drops the Dialog from the composition, which closes its window, so onClose
    // has to make the caller set isOpen to false.
    if (!isOpen) return
    // A back press or a tap outside the card calls the same onClose as the close icon.
    Dialog(onDismissRequest = onClose) {
        Card(shape = RoundedCornerShape(8.dp)) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the title all the width the close icon leaves, so the icon
                    // stays at the right end.
                    KdsText(title, Modifier.weight(1f), fontWeight = FontWeight.Bold, fontSize = 24.sp)
                    WidgetClose(onClose = onClose)
                }
                content()
            }
        }
    }
}

/**
 * Minus / value / plus counter. The value stays between 1 and maxMinusValue; with showNumPad a
 * number keyboard below edits the text too. Every change goes to onValueChange as text.
 */
@Composable
fun KdsCounter(numPad: String, maxMinusValue: Int, showNumPad: Boolean, onValueChange: (String) -> Unit) {
    // Text that is not a whole number counts as 0. That includes the empty text left after
    // deleting every digit. At 0 minus is disabled, and plus turns it into "1".
    val value = numPad.toIntOrNull() ?: 0
    Column {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Minus is enabled only above 1, and coerceAtLeast(1) keeps the result at 1 or more.
            KdsButton(value > 1, { onValueChange((value - 1).coerceAtLeast(1).toString()) }) {
                KdsText("-", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            }
            // Shows the raw text rather than the parsed value, so empty text appears as blank.
            KdsText(numPad, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            // With maxMinusValue 5, text "4" becomes "5" and plus then disables. Text already past
            // the cap, such as "9", also shows a disabled plus.
            KdsButton(value < maxMinusValue, { onValueChange((value + 1).coerceAtMost(maxMinusValue).toString()) }) {
                KdsText("+", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            }
        }
        if (showNumPad) {
            // A key press appends its text and clamps the result. With maxMinusValue 10, "1" plus
            // "2" gives 12, which is shown as "10". "" plus "0" gives 0, which becomes "1". Text
            // too long to parse falls back to maxMinusValue. Delete only drops the last character
            // without clamping, so it can leave empty text.
            WidgetKeyboard(
                onInput = { onValueChange(((numPad + it).toIntOrNull() ?: maxMinusValue).coerceAtMost(maxMinusValue).coerceAtLeast(1).toString()) },
                onDel = { onValueChange(numPad.dropLast(1)) }
            )
        }
    }
}

/**
 * Button that fills the width with screenFlexWidth, otherwise grows up to maxWidth.
 */
@Composable
fun KdsButton(
    isEnabled: Boolean,
    onClick: () -> Unit,
    maxWidth: Dp = Dp.Unspecified,
    screenFlexWidth: Boolean = false,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    content: @Composable RowScope.() -> Unit
) {
    // When screenFlexWidth is true, maxWidth is ignored. The default Dp.Unspecified leaves widthIn
    // with no upper limit.
    Button(
        onClick = onClick,
        modifier = if (screenFlexWidth) Modifier.fillMaxWidth() else Modifier.widthIn(max = maxWidth),
        enabled = isEnabled,
        colors = colors,
        content = content
    )
}

/**
 * Rounded corners, and a height that may grow with its content but never past the visible height
 * of the list it sits in.
 */
fun Modifier.roundedFlexibleHeight(state: LazyListState): Modifier = clip(RoundedCornerShape(5.dp))
    .layout { measurable, constraints ->
        val viewport = state.layoutInfo.viewportSize.height
        // A viewport height of 0 means the list has not been laid out yet, so only the parent's
        // limit applies. With a parent maximum of 2000 px and an 800 px viewport, the cap is 800
        // px.
        val maxHeight = if (viewport > 0) minOf(constraints.maxHeight, viewport) else constraints.maxHeight
        // minHeight is lowered with the new maximum because Constraints must not have a minimum
        // above its maximum.
        val placeable = measurable.measure(
            constraints.copy(minHeight = minOf(constraints.minHeight, maxHeight), maxHeight = maxHeight)
        )
        // The content is placed at the origin at its measured size, and the clip earlier in the
        // chain rounds it.
        layout(placeable.width, placeable.height) { placeable.place(0, 0) }
    }
