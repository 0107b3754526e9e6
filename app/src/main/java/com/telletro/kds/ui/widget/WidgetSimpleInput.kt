/*
 * Compose input widgets for this UI. WidgetSimpleInput and WidgetSelectionInput wrap a 56dp
 * rounded OutlinedTextField that forwards an edit only when it differs from the current value and
 * fits within maxLength. Both are controlled fields: the text shown comes from the caller, so a
 * dropped edit leaves the old text on screen. WidgetPureNumberInput adds a digits-only filter on
 * top of WidgetSimpleInput, and both text fields use WidgetHintText for their placeholder.
 * CustomInput is a bordered BasicTextField that shows a hint while empty and can show leading
 * content before the text.
 */
package com.telletro.kds.ui.widget

import android.text.TextUtils
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.telletro.kds.ui.style.LocalRow
import com.telletro.kds.ui.style.NormalText
import com.telletro.kds.ui.style.ColorDRed
import com.telletro.kds.ui.style.ColorGrayDDD
import com.telletro.kds.ui.style.ColorLGray
import com.telletro.kds.ui.style.size11sp
import com.telletro.kds.ui.style.size15sp
import com.telletro.kds.util.DigitalTools

/**
 * Outlined text field with a fixed 56dp height and a maxLength guard.
 */
@Composable
fun WidgetSimpleInput(
    modifier: Modifier = Modifier,
    value: String = "",
    enabled: Boolean = true,
    maxLines: Int = 1,
    maxLength: Int = Int.MAX_VALUE,
    hint: String = "",
    textStyle: TextStyle = TextStyle(),
    keyboardOptions: KeyboardOptions = KeyboardOptions(),
    keyboardActions: KeyboardActions = KeyboardActions(),
    onValueChange: (String) -> Unit = { },
) {
    OutlinedTextField(
        value = value,
        onValueChange = { newStr ->
            if (value != newStr && newStr.length <= maxLength) {
                // Reached only for a real change within the limit. With maxLength 4 and value
                // "1234", typing "5" yields "12345", which is dropped, so the field keeps showing
                // "1234".
                onValueChange(newStr)
            }
        },
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp),
        enabled = enabled,
        textStyle = textStyle,
        placeholder = {
            WidgetHintText(text = hint, size = size15sp, alignment =
                if (textStyle.textAlign == TextAlign.Center) Alignment.Center else Alignment.CenterStart)
        },
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        maxLines = maxLines,
        shape = RoundedCornerShape(8.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = ColorLGray,
            unfocusedBorderColor = ColorLGray,
            focusedLeadingIconColor = ColorDRed,
        )
    )
}

/**
 * Same field as WidgetSimpleInput, but the caller passes a TextFieldValue, so the cursor and
 * selection come from the caller's state. The change check compares whole TextFieldValues, so a
 * cursor-only move passes it. The callback still receives only the text, so the caller cannot
 * learn the new selection from it.
 */
@Composable
fun WidgetSelectionInput(
    modifier: Modifier = Modifier,
    value: TextFieldValue = TextFieldValue(),
    enabled: Boolean = true,
    maxLines: Int = 1,
    maxLength: Int = Int.MAX_VALUE,
    hint: String = "",
    textStyle: TextStyle = TextStyle(),
    keyboardOptions: KeyboardOptions = KeyboardOptions(),
    keyboardActions: KeyboardActions = KeyboardActions(),
    onValueChange: (String) -> Unit = { },
) {
    OutlinedTextField(
        value = value,
        onValueChange = { newStr ->
            if (value != newStr && newStr.annotatedString.length <= maxLength)  {
                // The length test uses the annotated string, whose length equals the plain text
                // length. For example, maxLength 3 rejects "abcd".
                onValueChange(newStr.annotatedString.text)
            }
        },
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp),
        enabled = enabled,
        textStyle = textStyle,
        placeholder = {
            if (!TextUtils.isEmpty(hint)) {
                // Unlike WidgetSimpleInput, an empty hint composes no placeholder at all.
                WidgetHintText(text = hint, size = size15sp, alignment =
                    if (textStyle.textAlign == TextAlign.Center) Alignment.Center else Alignment.CenterStart
                )
            }
        },
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        maxLines = maxLines,
        shape = RoundedCornerShape(8.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = ColorLGray,
            unfocusedBorderColor = ColorLGray,
            focusedLeadingIconColor = ColorDRed,
        )
    )
}

/**
 * A number keyboard alone does not stop other characters being entered, so each insertion is
 * filtered below.
 */
@Composable
fun WidgetPureNumberInput(
    modifier: Modifier = Modifier,
    value: String = "",
    enabled: Boolean = true,
    maxLines: Int = 1,
    maxLength: Int = Int.MAX_VALUE,
    hint: String = "",
    textStyle: TextStyle = TextStyle(),
    keyboardActions: KeyboardActions = KeyboardActions(),
    onValueChange: (String) -> Unit = { },
) {
    // Forces the number keyboard, so this widget offers no keyboardOptions parameter. The inner
    // WidgetSimpleInput has already dropped unchanged values and those over maxLength before this
    // lambda runs. Tracing value "12": typing "3" gives "123", which is digits, so it is accepted;
    // typing "a" gives "12a", which is rejected; clearing gives "", which is accepted by the empty
    // branch.
    WidgetSimpleInput(
        modifier = modifier,
        value = value,
        enabled = enabled,
        maxLines = maxLines,
        maxLength = maxLength,
        hint = hint,
        textStyle = textStyle,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        keyboardActions = keyboardActions,
        onValueChange = { newStr ->
            if (newStr.length <= value.length && DigitalTools.isPureNumber(newStr)) {
                // Covers deletions and same-length replacements, such as "123" becoming "13",
                // provided the result is still all digits.
                onValueChange(newStr)
            } else if (TextUtils.isEmpty(newStr)) {
                // An emptied field is always accepted here without asking DigitalTools, so the
                // user can clear the input.
                onValueChange(newStr)
            } else {
                // newStr is non-empty here. Every character is checked, so text made only of
                // digits is accepted and anything else is dropped.
                if (DigitalTools.isPureNumber(newStr))  {
                    onValueChange(newStr)
                }
            }
        }
    )
}

/**
 * Placeholder text drawn in ColorLGray at the given size. The two outlined inputs pass size15sp,
 * with Center alignment when their textStyle is centred and CenterStart otherwise.
 */
@Composable
fun WidgetHintText(
    text: String,
    size: TextUnit = size15sp,
    alignment: Alignment = Alignment.Center,
) {
    // Filling the whole slot lets the alignment place the hint centred or at the start.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = alignment) {
        NormalText(
            text = text,
            color = ColorLGray,
            fontSize = size,
        )
    }
}

/**
 * The decoration applies 32dp of vertical padding outside a 50dp-high bordered box, then 10dp of
 * inner padding, so the whole widget is taller than the visible box.
 */
@Composable
fun CustomInput(
    modifier: Modifier = Modifier,
    value:String,
    hint:String,
    keyboardOptions:KeyboardOptions = KeyboardOptions(),
    leaderLayout: (@Composable () -> Unit)? = null, // 前置布局
    onValueChange: (String) -> Unit = {},
    ) {

    // Changes go straight to onValueChange, with no length or duplicate check.
    BasicTextField(value = value , onValueChange = onValueChange , modifier = modifier,
        keyboardOptions = keyboardOptions,
        decorationBox = {
            Box(contentAlignment = Alignment.CenterStart , modifier = Modifier.padding(vertical = 32.dp).fillMaxWidth().height(50.dp).border(
                1.dp,
                ColorGrayDDD,
                RoundedCornerShape(8.dp)
            ).padding(10.dp)) {
                LocalRow {
                    // Leading content is composed before the hint or text. When it is null,
                    // nothing is drawn there.
                    leaderLayout?.invoke()
                    // While value is empty and a hint exists, the hint is drawn in place of the
                    // inner field.
                    if (TextUtils.isEmpty(value) && !TextUtils.isEmpty(hint)) {
                        NormalText(
                            text = hint,
                            color = Color(0xFF797979),
                            fontSize = size11sp,
                        )
                    } else {
                        // it is the inner text field slot from BasicTextField, and the editable
                        // text only shows when it is invoked. With an empty hint, the empty field
                        // is drawn here, so the cursor still appears.
                        it.invoke()
                    }
                }
            }
        })

}
